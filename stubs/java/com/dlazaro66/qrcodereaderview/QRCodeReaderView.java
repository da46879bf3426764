// Stand-in for QRCodeReaderView 1.x: a camera preview read with ZXing; with no camera here, its frame is a still image handed to decodeImage.
package com.dlazaro66.qrcodereaderview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

public class QRCodeReaderView extends FrameLayout {

	public interface OnQRCodeReadListener {

		void onQRCodeRead(String text, PointF[] points);

		void cameraNotFound();

		void QRCodeNotFoundOnCamImage();
	}

	private final CameraManager cameraManager = new CameraManager(this);
	private OnQRCodeReadListener listener;
	private Bitmap frame;

	public QRCodeReaderView(Context context) {
		super(context);
	}

	public QRCodeReaderView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnQRCodeReadListener(OnQRCodeReadListener listener) {
		this.listener = listener;
	}

	public CameraManager getCameraManager() {
		return cameraManager;
	}

	/** Hands the camera a still image; it is read now if the preview runs, else when it starts. */
	public void decodeImage(Bitmap image) {
		frame = image;
		if (cameraManager.previewing) {
			readFrame();
		}
	}

	/**
	 * Decodes the one still image once per startPreview or decodeImage call, whereas the library
	 * decodes camera preview frames continuously. With no image set, it reports cameraNotFound.
	 */
	void readFrame() {
		if (frame == null) {
			listener.cameraNotFound();
			return;
		}
		int width = frame.getWidth();
		int height = frame.getHeight();
		int[] pixels = new int[width * height];
		frame.getPixels(pixels, 0, width, 0, 0, width, height);
		Result result;
		try {
			result = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels))));
		} catch (ReaderException e) {
			listener.QRCodeNotFoundOnCamImage();
			return;
		}
		ResultPoint[] found = result.getResultPoints();
		PointF[] points = new PointF[found.length];
		for (int i = 0; i < found.length; i++) {
			points[i] = new PointF(found[i].getX(), found[i].getY());
		}
		listener.onQRCodeRead(result.getText(), points);
	}
}
