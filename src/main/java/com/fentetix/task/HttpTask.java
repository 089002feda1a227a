package com.fentetix.task;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.fentetix.ext.R;
import com.fentetix.task.bean.BaseBean;
import com.fentetix.utility.SPTool;
import com.google.gson.Gson;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sends a request to the server off the main thread and hands the parsed answer back on it.
 */
public class HttpTask {

	/** Receives the answer of request code on the main thread. */
	public interface Callback {
		void onTaskResult(int code, BaseBean bean);
	}

	private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

	/**
	 * Posts the key/value pairs as form parameters to the server's url(path); a call that gets no readable answer gives a failed bean.
	 */
	public static void request(Context context, final int code, String path,
			final Class<? extends BaseBean> beanClass, final String[] keyValuePairs,
			final Callback callback) {
		final String url = url(context, path);
		final Handler main = new Handler(Looper.getMainLooper());
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				BaseBean bean;
				try {
					bean = new Gson().fromJson(post(url, keyValuePairs), beanClass);
				} catch (Exception e) {
					bean = null;
				}
				if (bean == null) {
					bean = failed(beanClass);
				}
				final BaseBean result = bean;
				main.post(new Runnable() {
					@Override
					public void run() {
						callback.onTaskResult(code, result);
					}
				});
			}
		});
	}

	/** The server's base URL, from the setting "server_url", joined with path. */
	public static String url(Context context, String path) {
		String base = SPTool.getString("server_url",
				context.getString(R.string.server_url));
		return base.replaceAll("/+$", "") + "/" + path.replaceAll("^/+", "");
	}

	/** Tells the user why a request gave nothing: no answer, or the server's error text. */
	public static void tellFailure(Context context, BaseBean bean) {
		if (bean.isFailed()) {
			Toast.makeText(context, R.string.txt_network_failed, Toast.LENGTH_SHORT).show();
		} else if (!bean.isStatusSuccess() && !bean.isStatusEndPage()
				&& !TextUtils.isEmpty(bean.getMsg())) {
			Toast.makeText(context, bean.getMsg(), Toast.LENGTH_SHORT).show();
		}
	}

	private static String post(String url, String[] keyValuePairs) throws Exception {
		StringBuilder body = new StringBuilder();
		for (int i = 0; i + 1 < keyValuePairs.length; i += 2) {
			body.append(body.length() > 0 ? "&" : "")
					.append(URLEncoder.encode(keyValuePairs[i], "UTF-8")).append('=')
					.append(URLEncoder.encode(keyValuePairs[i + 1], "UTF-8"));
		}
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setConnectTimeout(5000);
		connection.setReadTimeout(10000);
		connection.setDoOutput(true);
		connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		try (OutputStream out = connection.getOutputStream()) {
			out.write(body.toString().getBytes(StandardCharsets.UTF_8));
		}
		try (InputStream in = connection.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		} finally {
			connection.disconnect();
		}
	}

	private static BaseBean failed(Class<? extends BaseBean> beanClass) {
		BaseBean bean;
		try {
			bean = beanClass.getDeclaredConstructor().newInstance();
		} catch (Exception e) {
			bean = new BaseBean();
		}
		bean.setFailed(true);
		return bean;
	}
}
