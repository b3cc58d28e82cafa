// Stand-in for Play services' GoogleApiClient: there is no service to bind, so connect() just
// reports onConnected(null) on the main looper.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {

	public interface ConnectionCallbacks {
		void onConnected(Bundle connectionHint);

		/**
		 * Never called in this stub, which cannot lose its connection.
		 */
		void onConnectionSuspended(int cause);
	}

	public interface OnConnectionFailedListener {
		void onConnectionFailed(ConnectionResult result);
	}

	public static final class Builder {

		private final Context context;
		private final List<ConnectionCallbacks> callbacks = new ArrayList<ConnectionCallbacks>();

		public Builder(Context context) {
			this.context = context;
		}

		public Builder addConnectionCallbacks(ConnectionCallbacks callback) {
			callbacks.add(callback);
			return this;
		}

		/** Never called back: connecting cannot fail here. */
		public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
			return this;
		}

		/**
		 * The Api is ignored here; the real Builder records it, and its build() refuses a builder
		 * with no API added.
		 */
		public Builder addApi(Api api) {
			return this;
		}

		public GoogleApiClient build() {
			return new GoogleApiClient(context, callbacks);
		}
	}

	private final Context context;
	private final List<ConnectionCallbacks> callbacks;
	private boolean connecting;
	private boolean connected;

	private GoogleApiClient(Context context, List<ConnectionCallbacks> callbacks) {
		this.context = context;
		this.callbacks = new ArrayList<ConnectionCallbacks>(callbacks);
	}

	/** The Context given to the Builder, used by the location stand-ins. */
	public Context getContext() {
		return context;
	}

	public void connect() {
		if (connecting || connected)
			return;
		connecting = true;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (!connecting)
					return; // disconnected meanwhile
				connecting = false;
				connected = true;
				for (ConnectionCallbacks callback : callbacks)
					callback.onConnected(null);
			}
		});
	}

	public boolean isConnected() {
		return connected;
	}

	public void disconnect() {
		connecting = false;
		connected = false;
	}
}
