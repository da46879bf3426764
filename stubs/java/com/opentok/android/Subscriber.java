// Stand-in for the OpenTok Android SDK's Subscriber: another party's stream, shown as a plain view.
package com.opentok.android;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

public class Subscriber {

	public static class Builder {
		private final Context context;

		public Builder(Context context, Stream stream) {
			this.context = context;
		}

		public Subscriber build() {
			return new Subscriber(context);
		}
	}

	private final View view;

	Subscriber(Context context) {
		view = new View(context);
		view.setBackgroundColor(Color.GRAY);
	}

	public View getView() {
		return view;
	}
}
