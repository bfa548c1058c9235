// Stand-in for the campus app's back end (a server that can't be had here): part of the small HTTP server that tests and the start run.
package stubserver;

/** A failure reply {"code":code,"msg":msg}: 101 HttpError, 10/11 TaskError, 24 logged in elsewhere, others Error. */
public class ApiError extends Exception {
	public final int code;

	public ApiError(int code, String msg) {
		super(msg);
		this.code = code;
	}
}
