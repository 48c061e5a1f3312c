/*
 * Subclass of HttpRequestTask that adds nothing to its behaviour.
 */
package app.network;

public class FileDownloadTask extends HttpRequestTask {
}
