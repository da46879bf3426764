// Stand-in for the OpenTok Android SDK's Publisher: the device's camera, which can't be had here, shown as a plain view.
package com.opentok.android;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

public class Publisher {

	public static class Builder {
		private final Context context;

		public Builder(Context context) {
			this.context = context;
		}

		public Publisher build() {
			return new Publisher(context);
		}
	}

	private final View view;

	Publisher(Context context) {
		view = new View(context);
		view.setBackgroundColor(Color.DKGRAY);
	}

	public View getView() {
		return view;
	}
}
