// Stand-in for the camera manager of QRCodeReaderView 1.x: starts and stops its view's preview.
package com.dlazaro66.qrcodereaderview;

public class CameraManager {

	private final QRCodeReaderView view;
	boolean previewing;

	CameraManager(QRCodeReaderView view) {
		this.view = view;
	}

	public void startPreview() {
		previewing = true;
		view.readFrame();
	}

	public void stopPreview() {
		previewing = false;
	}
}
