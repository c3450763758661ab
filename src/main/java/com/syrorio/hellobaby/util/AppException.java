package com.syrorio.hellobaby.util;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import java.io.IOException;

import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.HttpServerErrorException;
import org.springframework.web.client.HttpStatusCodeException;
import org.springframework.web.client.ResourceAccessException;

/**
 * Serves both as the app's exception type and as an uncaught exception handler that logs and then
 * forwards.
 */
public class AppException extends Exception implements Thread.UncaughtExceptionHandler {

	private static final long serialVersionUID = -7824331693307523030L;

	public final static byte TYPE_NETWORK = 0x01;
	public final static byte TYPE_SOCKET = 0x02;
	public final static byte TYPE_HTTP_CODE = 0x03;
	public final static byte TYPE_HTTP_ERROR = 0x04;
	public final static byte TYPE_JSON = 0x05;
	public final static byte TYPE_IO = 0x06;
	public final static byte TYPE_RUN = 0x07;
	public final static byte TYPE_APP = 0x08;

	public final static int APP_SESSION_TIMEOUT = 2002;

	private byte type;
	private int code;
	private String msg;

	/** 提供系统默认的异常处理器 */
	private Thread.UncaughtExceptionHandler mDefaultHandler;

	/**
	 * Creates a handler that delegates to the default uncaught exception handler.
	 */
	private AppException() {
		// The handler in place at construction is captured, so this must be created before it is
		// installed as the default.
		mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
	}

	/**
	 * Creates an exception of the given type.
	 * 
	 * @param type
	 *        exception type
	 * @param code
	 *        error code
	 * @param excp
	 *        exception
	 */
	private AppException(byte type, int code, Exception excp) {
		super(excp);
		this.type = type;
		this.code = code;
	}

	/**
	 * Creates an exception of the given type with a message.
	 * 
	 * @param type
	 *        exception type
	 * @param code
	 *        error code
	 * @param msg
	 *        error message
	 * @param excp
	 *        exception
	 */
	private AppException(byte type, int code, String msg, Exception excp) {
		super(excp);
		this.type = type;
		this.code = code;
		setMsg(msg);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		Log.i("test", "uncaughtException(Thread thread=" + thread.getName()
				+ ", Throwable ex=" + ex.getMessage() + ")");
		// Forwarding lets the platform handler still end the process as usual.
		mDefaultHandler.uncaughtException(thread, ex);

	}

	/**
	 * Gets the code.
	 * 
	 * @return the code
	 */
	public int getCode() {
		return code;
	}

	/**
	 * Gets the type.
	 * 
	 * @return the type
	 */
	public int getType() {
		return type;
	}

	/**
	 * Make an toast.
	 * 
	 * @param ctx
	 *        the ctx
	 */
	public void makeToast(Context ctx) {
		String msg = "";
		switch (getType()) {
		case TYPE_HTTP_CODE:
			// For example, code 404 shows the message with "404" appended.
			msg = String.format("网络异常，错误码：%d", getCode());
			break;
		case TYPE_HTTP_ERROR:
			msg = "网络异常，请求超时";
			break;
		case TYPE_SOCKET:
			msg = "网络异常，读取数据超时";
			break;
		case TYPE_NETWORK:
			msg = "服务器连接异常，请重试或检查网络";
			break;
		case TYPE_JSON:
			msg = "数据解析异常";
			break;
		case TYPE_IO:
			msg = "文件流异常";
			break;
		case TYPE_RUN:
			msg = "应用程序运行时异常";
			break;
		case TYPE_APP:
			// Only APP_SESSION_TIMEOUT has a message; any other app code, or an unknown type,
			// shows an empty toast.
			switch (getCode()) {
			case APP_SESSION_TIMEOUT:
				msg = "操作超时,请重试!";
				Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show();
				return;
			default:
				break;
			}
			break;
		}
		Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Gets the app exception handler.
	 * 
	 * @return the app exception
	 */
	public static AppException getAppExceptionHandler() {
		return new AppException();
	}

	/**
	 * HTTP status code exception.
	 * 
	 * @param code
	 *        the code
	 * @return the app exception
	 */
	public static AppException http(int code) {
		return new AppException(TYPE_HTTP_CODE, code, null);
	}

	/**
	 * HTTP error exception.
	 * 
	 * @param e
	 *        the e
	 * @return the app exception
	 */
	public static AppException http(Exception e) {
		return new AppException(TYPE_HTTP_ERROR, 0, e);
	}

	/**
	 * Runtime exception.
	 * 
	 * @param e
	 *        the e
	 * @return the app exception
	 */
	public static AppException run(Exception e) {
		return new AppException(TYPE_RUN, 0, e);
	}

	/**
	 * Socket exception.
	 * 
	 * @param e
	 *        the e
	 * @return the app exception
	 */
	public static AppException socket(Exception e) {
		return new AppException(TYPE_SOCKET, 0, e);
	}

	/**
	 * JSON exception.
	 * 
	 * @param e
	 *        the e
	 * @return the app exception
	 */
	public static AppException json(Exception e) {
		return new AppException(TYPE_JSON, 0, e);
	}

	/**
	 * IO exception.
	 * 
	 * @param e
	 *        the e
	 * @return the app exception
	 */
	public static AppException io(Exception e) {
		// Checked before IOException so resource access failures are reported as socket timeouts.
		if (e instanceof ResourceAccessException)
			return socket(e);
		if (e instanceof IOException)
			return new AppException(TYPE_IO, 0, e);
		// Anything that is neither kind is reported as a runtime error.
		return run(e);
	}

	/**
	 * Application exception.
	 * 
	 * @param code
	 *        the code
	 * @return the app exception
	 */
	public static AppException app(int code) {
		return new AppException(TYPE_APP, code, null);
	}

	/**
	 * Application exception.
	 * 
	 * @param code
	 *        the code
	 * @param msg
	 *        the msg
	 * @return the app exception
	 */
	public static AppException app(int code, String msg) {
		return new AppException(TYPE_APP, code, msg, null);
	}

	public static AppException network(Exception e) {
		Log.i("ApiClient", "异常类型："+String.valueOf(e.getClass()));
		// Both client and server error exceptions are subclasses of HttpStatusCodeException, so
		// they are caught here and the status branch below only sees other subclasses.
		if (e instanceof HttpServerErrorException
				|| (e instanceof HttpClientErrorException)) {
			return new AppException(TYPE_NETWORK, 0, e);
		} else if (e instanceof ResourceAccessException)
			return new AppException(TYPE_NETWORK, 0, e);
		else if (e instanceof HttpStatusCodeException)
			return http(((HttpStatusCodeException) e).getStatusCode().value());
		// Any other exception becomes TYPE_HTTP_ERROR, shown as a request timeout.
		return http(e);
	}

	/**
	 * Gets the msg.
	 * 
	 * @return the msg
	 */
	public String getMsg() {
		return msg;
	}

	/**
	 * Sets the msg.
	 * 
	 * @param msg
	 *        the new msg
	 */
	public void setMsg(String msg) {
		this.msg = msg;
	}
}
