/*
 * Builds a configurable popup from public fields and chained setters that the caller fills before
 * showing it: an optional icon, header, body text, one or two text inputs, up to three buttons and
 * an item list. onCreateDialog reads each field once, shows the matching view from the layout and
 * hides the unused ones, so changing a field afterwards does not update the built views. Button
 * and row clicks are forwarded to DialogInterface.OnClickListener callbacks, with this Dialog as
 * the first argument. onDestroyView dismisses the dialog and cancels an attached network task,
 * except during a configuration change.
 */
package app.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import app.network.FileDownloadTask;
import app.network.MultipartRequestTask;
import my.com.ralrevan.survey.R;

public class PopupDialogFragment extends DialogFragment {
	public Dialog dialog;
	public TextView headerView;
	public TextView bodyView;
	public EditText singleLineInput;
	public EditText multiLineInput;
	public Button positiveButton;
	public Button negativeButton;
	public Button neutralButton;

	/**
	 * Each text has a String form and a resource-id form. Wherever both are checked, a non-null
	 * String wins, and an id of 0 counts as unset.
	 */
	public String header;
	public String body;
	public String text;
	public String hint;
	public String positiveText;
	public String negativeText;
	public String neutralText;

	public int headerResId;
	public int bodyResId;
	public int textResId;
	public int hintResId;
	public int iconResId;

	public DialogInterface.OnClickListener positiveListener;
	public DialogInterface.OnClickListener negativeListener;
	public DialogInterface.OnClickListener neutralListener;

	/**
	 * These two flags are independent. If both are true, both inputs are shown and receive the
	 * same text and hint.
	 */
	public boolean showSingleLineInput;
	public boolean showMultiLineInput;
	/**
	 * Chooses the row layout for the list: radio rows for items, check rows for multiItems. It
	 * does not change the list's choice mode.
	 */
	public boolean singleChoice;

	public DialogInterface.OnClickListener itemListener;
	public CharSequence[] items;
	/**
	 * The list position to pre-check. Any value below 0 skips the pre-check. Because an int field
	 * defaults to 0, row 0 is checked unless the caller sets -1.
	 */
	public int checkedItem;

	public DialogInterface.OnClickListener multiItemListener;
	public CharSequence[] multiItems;
	
	// indexes (as strings) of the items to pre-check in multiple-choice mode
	public String[] selectedKeys;	
    /**
     * When true, the list is built from multiItems in multiple-choice mode, with checked rows
     * taken from selectedKeys. In that case items and checkedItem are not used.
     */
    public boolean useSelectedKeys = false;
	
	/**
	 * Kept as Object. Only the two network task types tested in onDestroyView are ever cancelled.
	 */
	public Object task;
	
	/**
	 * Each setter stores its values and returns this, so calls can be chained before the dialog is
	 * shown.
	 */
	public PopupDialogFragment setNegativeButton(String negativeText, DialogInterface.OnClickListener negativeListener) {
		this.negativeText = negativeText;
		this.negativeListener = negativeListener;
		
		return this;
	}
	
	public PopupDialogFragment setBody(String body) {
		this.body = body;
		
		return this;
	}
	
	public PopupDialogFragment setPositiveButton(String positiveText, DialogInterface.OnClickListener positiveListener) {
		this.positiveText = positiveText;
		this.positiveListener = positiveListener;
		
		return this;
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Retaining the instance keeps every configured field across activity recreation, so the
		// dialog is rebuilt with the same content.
		setRetainInstance(true);
		dialog = new Dialog(getActivity());
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		dialog.setContentView(R.layout.lib_popup_dialog_fragment);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.setCanceledOnTouchOutside(false);
		
		// The header image is always looked up. With iconResId 0 it is set to GONE, so the header
		// takes no space for it.
		if (this.iconResId != 0) {
			ImageView imageView = (ImageView) dialog.findViewById(R.id.imgPopupDialogHeader);
			imageView.setImageResource(this.iconResId);
		} else {
			ImageView imageView = (ImageView) dialog.findViewById(R.id.imgPopupDialogHeader);
			imageView.setVisibility(View.GONE);
		}
		
		// The header container is made visible only when header text exists. Otherwise it keeps
		// the visibility defined in the layout.
		if (headerResId != 0 || header != null) {
			LinearLayout container = (LinearLayout) dialog.findViewById(R.id.popupDialogHeaderContainer);
			container.setVisibility(View.VISIBLE);
			
			headerView = (TextView) dialog.findViewById(R.id.txtPopupDialogHeader);
			if (header != null)
				headerView.setText(header);
			else
				headerView.setText(headerResId);
		}
		
		// Showing the body makes its ScrollView visible too, because the text view sits inside it.
		if (this.bodyResId != 0 || this.body != null) {
			ScrollView scvPopupDialogBody = (ScrollView)dialog.findViewById(R.id.scvPopupDialogBody);
			scvPopupDialogBody.setVisibility(View.VISIBLE);
			
			TextView txtPopupDialogBody = (TextView)dialog.findViewById(R.id.txtPopupDialogBody);
			txtPopupDialogBody.setVisibility(View.VISIBLE);
			
			bodyView = (TextView) dialog.findViewById(R.id.txtPopupDialogBody);
			if (body != null)
				bodyView.setText(body);
			else
				bodyView.setText(bodyResId);
		} else {
			// Without a body, only the text view is hidden. The ScrollView keeps its layout
			// visibility unless an input below turns it on.
			TextView txtPopupDialogBody = (TextView)dialog.findViewById(R.id.txtPopupDialogBody);
			txtPopupDialogBody.setVisibility(View.GONE);
		}
		
		// The single-line input shares the ScrollView with the body, so enabling it also makes
		// that container visible. Its text and hint are filled only when a String or a non-zero id
		// is set.
		if (this.showSingleLineInput) {
			ScrollView scvPopupDialogBody = (ScrollView)dialog.findViewById(R.id.scvPopupDialogBody);
			scvPopupDialogBody.setVisibility(View.VISIBLE);
			
			EditText edtPopupDialogBody = (EditText)dialog.findViewById(R.id.edtPopupDialogBody);
			edtPopupDialogBody.setVisibility(View.VISIBLE);
			
			singleLineInput = (EditText) dialog.findViewById(R.id.edtPopupDialogBody);
			
			if (textResId != 0 || this.text != null) {
				if (text != null)
					singleLineInput.setText(text);
				else
					singleLineInput.setText(textResId);
			}
			
			if (hintResId != 0 || this.hint != null) {
				if (hint != null)
					singleLineInput.setHint(hint);
				else
					singleLineInput.setHint(hintResId);
			}
		} else {
			EditText edtPopupDialogBody = (EditText)dialog.findViewById(R.id.edtPopupDialogBody);
			edtPopupDialogBody.setVisibility(View.GONE);
		}
		
		// The multi-line input reads the same text and hint fields as the single-line one.
		if (this.showMultiLineInput) {
			ScrollView scvPopupDialogBody = (ScrollView)dialog.findViewById(R.id.scvPopupDialogBody);
			scvPopupDialogBody.setVisibility(View.VISIBLE);
			
			EditText edtMultiPopupDialogBody = (EditText)dialog.findViewById(R.id.edtMultiPopupDialogBody);
			edtMultiPopupDialogBody.setVisibility(View.VISIBLE);
			
			multiLineInput = (EditText) dialog.findViewById(R.id.edtMultiPopupDialogBody);
			
			if (textResId != 0 || this.text != null) {
				if (text != null)
					multiLineInput.setText(text);
				else
					multiLineInput.setText(textResId);
			}
			
			if (hintResId != 0 || this.hint != null) {
				if (hint != null)
					multiLineInput.setHint(hint);
				else
					multiLineInput.setHint(hintResId);
			}
		} else {
			EditText edtMultiPopupDialogBody = (EditText)dialog.findViewById(R.id.edtMultiPopupDialogBody);
			edtMultiPopupDialogBody.setVisibility(View.GONE);
		}
		
		// A button is shown, together with the footer, only when its label is non-null; otherwise
		// it is GONE. A click only invokes the listener with BUTTON_POSITIVE. Nothing here
		// dismisses the dialog, so the listener has to do that itself if needed.
		if (this.positiveText != null) {
			LinearLayout container = (LinearLayout) dialog.findViewById(R.id.popupDialogFooterContainer);
			container.setVisibility(View.VISIBLE);
			
			positiveButton = (Button) dialog.findViewById(R.id.btnPopupDialog1);
			positiveButton.setText(positiveText);
			
			if (this.positiveListener != null) {
				positiveButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						positiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
					}
				});
			}
		} else
			dialog.findViewById(R.id.btnPopupDialog1).setVisibility(View.GONE);
		
		// Same pattern as the positive button, reporting BUTTON_NEGATIVE to the negative listener.
		if (this.negativeText != null) {
			LinearLayout container = (LinearLayout) dialog.findViewById(R.id.popupDialogFooterContainer);
			container.setVisibility(View.VISIBLE);
			
			negativeButton = (Button) dialog.findViewById(R.id.btnPopupDialog2);
			negativeButton.setText(this.negativeText);
			
			if (this.negativeListener != null) {
				negativeButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						negativeListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
					}
				});
			}
		} else
			dialog.findViewById(R.id.btnPopupDialog2).setVisibility(View.GONE);
		
		// Same pattern again for the third button, reporting BUTTON_NEUTRAL.
		if (this.neutralText != null) {
			LinearLayout container = (LinearLayout) dialog.findViewById(R.id.popupDialogFooterContainer);
			container.setVisibility(View.VISIBLE);
			
			neutralButton = (Button) dialog.findViewById(R.id.btnPopupDialog3);
			neutralButton.setText(this.neutralText);
			
			if (this.neutralListener != null) {
				neutralButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						neutralListener.onClick(dialog, DialogInterface.BUTTON_NEUTRAL);
					}
				});
			}
		} else
			dialog.findViewById(R.id.btnPopupDialog3).setVisibility(View.GONE);
		
		// The list has three mutually exclusive sources. Without selected keys, items is checked
		// first and multiItems only when items is null; with selected keys, multiItems is used
		// together with selectedKeys.
		if (!this.useSelectedKeys) {
	        if (this.items != null) {
	        	ListView listView = (ListView)dialog.findViewById(R.id.lvPopupDialogBody);
	            listView.setVisibility(View.VISIBLE);
	            ArrayAdapter arrayAdapter = null;
	            // singleChoice picks the radio-row layout. Both layouts bind each CharSequence to
	            // the row's textView1.
	            if (singleChoice) {
		        	arrayAdapter = new ArrayAdapter(getActivity(), R.layout.lib_adapter_choice_radio_row, R.id.textView1, this.items);
	            } else {
	            	arrayAdapter = new ArrayAdapter(getActivity(), R.layout.lib_adapter_choice_row, R.id.textView1, this.items);
	            }
	            arrayAdapter.setNotifyOnChange(true);
	            listView.setAdapter(arrayAdapter);
				listView.setItemsCanFocus(false);
				listView.setFadingEdgeLength(4);
				listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
				
				// For example, checkedItem 2 checks the third row and scrolls it into view, while
				// -1 leaves every row unchecked.
				if (this.checkedItem > -1) {
					listView.setItemChecked(this.checkedItem, true);
					listView.setSelected(true);
					listView.smoothScrollToPosition(this.checkedItem);
					
				}
				
				// The row position is passed as the which argument, so the listener receives the
				// index into items.
				if (this.items != null) {
					listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			            @Override
			            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			            	itemListener.onClick(dialog, position);
			            }
			        });
			    }
	        } else if (this.multiItems != null) {
	        	ListView listView = (ListView)dialog.findViewById(R.id.lvPopupDialogBody);
	            listView.setVisibility(View.VISIBLE);
	            ArrayAdapter arrayAdapter = null;
	            // For multiItems, singleChoice selects check-box rows instead of radio rows. The
	            // list itself still stays in single-choice mode.
	            if (singleChoice) {
		        	arrayAdapter = new ArrayAdapter(getActivity(), R.layout.lib_adapter_choice_check_row, R.id.textView1, this.multiItems);
	            } else {
	            	arrayAdapter = new ArrayAdapter(getActivity(), R.layout.lib_adapter_choice_row, R.id.textView1, this.multiItems);
	            }
	            arrayAdapter.setNotifyOnChange(true);
	            listView.setAdapter(arrayAdapter);
				listView.setItemsCanFocus(false);
				listView.setFadingEdgeLength(4);
				listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
				
				// Uses the same pre-check rule as items: any checkedItem of 0 or more marks that
				// position.
				if (this.checkedItem > -1) {
					listView.setItemChecked(this.checkedItem, true);
					listView.setSelected(true);
					listView.smoothScrollToPosition(this.checkedItem);
				}
				
				if (this.multiItems != null) {
					listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			            @Override
			            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			            	// The clicked position is forwarded to multiItemListener, an index
			            	// into multiItems.
			            	multiItemListener.onClick(dialog, position);
			            }
			        });
			    }
	        }
		} else {
			// Rows still come from multiItems; selectedKeys only decides which of them start
			// checked. Multiple-choice mode lets several rows stay checked at once.
			if (this.selectedKeys != null) {
				ListView listView = (ListView)dialog.findViewById(R.id.lvPopupDialogBody);
	            listView.setVisibility(View.VISIBLE);
	            ArrayAdapter arrayAdapter = null;
	            if (singleChoice) {
		        	arrayAdapter = new ArrayAdapter(getActivity(), R.layout.lib_adapter_choice_check_row, R.id.textView1, this.multiItems);
	            } else {
	            	arrayAdapter = new ArrayAdapter(getActivity(), R.layout.lib_adapter_choice_row, R.id.textView1, this.multiItems);
	            }
	            arrayAdapter.setNotifyOnChange(true);
	            listView.setAdapter(arrayAdapter);
				listView.setItemsCanFocus(false);
				listView.setFadingEdgeLength(4);
				listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
				
				// Blank entries are skipped, and every other entry must parse as an int position.
				// For example, {"0", "", "2"} checks rows 0 and 2. A non-numeric entry makes
				// Integer.parseInt throw NumberFormatException.
				if (this.selectedKeys.length > 0) {
					for (String key : this.selectedKeys) {
						if ( ! key.equals("")) {
							listView.setItemChecked(Integer.parseInt(key), true);
							listView.setSelected(true);
						}
					}
				}
				
				if (this.multiItems != null) {
					listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			            @Override
			            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			            	// Each row click reports only the clicked position. The set of checked
			            	// rows can be read from the ListView's checked positions.
			            	multiItemListener.onClick(dialog, position);
			            }
			        });
			    }
			}
		}
		dialog.show();
		return dialog;
	}
	
	@Override
	public void onDestroyView() {
		// Each cleanup step runs in its own try block, so a failure while dismissing or clearing
		// the dismiss message still lets the task cancellation run.
		super.onDestroyView();
		try {
			dialog.dismiss();
		} catch (Exception e) {
			
		}
		try {
			// Clearing the dismiss message on a retained dialog means dismissing it no longer
			// notifies this fragment's onDismiss during teardown.
			if (getDialog() != null && getRetainInstance())
				getDialog().setDismissMessage(null);
			super.onDestroyView();
		} catch (Exception e) {
			
		}
		try {
			// Only these two task types are cancelled, each with cancel(true), and not on a
			// configuration change. Any other object is left running.
			if (this.task != null && !getActivity().isChangingConfigurations()) {
				if (this.task instanceof MultipartRequestTask) {
					((MultipartRequestTask) this.task).cancel(true);
				}
				if (this.task instanceof FileDownloadTask) {
					((FileDownloadTask) this.task).cancel(true);
				}
			}
		} catch (Exception e) {
			
		}
	}
}
