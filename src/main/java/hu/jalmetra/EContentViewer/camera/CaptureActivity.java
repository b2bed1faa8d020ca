/*
 * Opens the device's front-facing camera, shows a live preview and takes a still picture, which it
 * shows mirrored and turned upright for review. On save or share it draws an overlay image on top
 * of the picture and writes the result as a JPEG into the public DCIM folder. onResume opens the
 * camera and starts the preview. capture() sets IMAGE_PATH and asks for a picture, and
 * onPictureTaken keeps the bytes in cameraData and switches to the review layout. Save and share
 * both run a SaveTask, which rebuilds the image in the background, sets imageSaved, and calls the
 * subclass's onSaved hook only when writing succeeded.
 */
package hu.jalmetra.EContentViewer.camera;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import hu.jalmetra.BudakesziVadaspark.R;
import hu.jalmetra.EContentViewer.ApplicationContext;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class CaptureActivity extends Activity implements Camera.PictureCallback, SurfaceHolder.Callback
{
    public static final String FILE_NAME = "bkvp";
    public static final String PATH = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath() + File.separator;
    /**
     * Set anew on every capture. share() later opens this same path, so the file that is shared is
     * the one just written, as long as no new capture happens in between.
     */
    public static String IMAGE_PATH;
    /**
     * Device width and height. SaveTask uses them only to compare the screen's aspect ratio with
     * the image's.
     */
    private int[] screenSize;
    private String shareText;

    private FrameLayout screen;
    private SurfaceView      cameraView;
    private ImageView        ivCaptured;
    private ImageView        ivShare;
    private Camera           camera;
    private ImageView        ivCapture;
    private ImageView        ivMask;
    private LinearLayout llReady;
    private Button btSave;
    private Button btBack;

    /**
     * Raw JPEG bytes from the last onPictureTaken. Saving and sharing decode them, so they expect
     * a picture to have been taken first.
     */
    private byte[]           cameraData;
    private boolean          isCapturing;
    /**
     * Blocks a second takePicture while one is still pending. It is cleared in onPictureTaken and
     * in onPause.
     */
    private boolean          isTakingPicture;
    private boolean          imageSaved;
    private SimpleDateFormat sdf;

    /**
     * Sets the top margin as a fraction of image height, e.g. height 1920 / 24 = 80 pixels.
     */
    private int MARGIN_RATIO = 24;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);

	//set fullscreen and hide status bar
	requestWindowFeature(Window.FEATURE_NO_TITLE);
	// Window features must be requested before setContentView, or the framework throws.
	getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
		WindowManager.LayoutParams.FLAG_FULLSCREEN);

	setContentView(R.layout.camera);

	//get screen size
	screenSize = new int[] { ApplicationContext.getDeviceWidth(), ApplicationContext.getDeviceHeight() };

	//get sharing text
	shareText = getIntent().getStringExtra("share_text");

	//initialize views
	screen = (FrameLayout) findViewById(R.id.camera_view);
	llReady = (LinearLayout) findViewById(R.id.ll_ready);
	ivCapture = (ImageView) findViewById(R.id.iv_capture);
	btSave = (Button) findViewById(R.id.bt_ok);
	btBack = (Button) findViewById(R.id.bt_back);
	cameraView = (SurfaceView) findViewById(R.id.sv_camera);
	ivCaptured = (ImageView) findViewById(R.id.iv_captured);
	ivShare = (ImageView) findViewById(R.id.iv_share);
	ivMask = (ImageView) findViewById(R.id.iv_mask);

	//get surface holder
	SurfaceHolder sh = cameraView.getHolder();
	sh.addCallback(this);
	// Push buffers are needed for camera preview surfaces on older Android versions.
	sh.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

	//attach listeners
	ivShare.setOnClickListener(new View.OnClickListener() {
	    @Override public void onClick(View v) {
		share();
	    }
	});
	btSave.setOnClickListener(new View.OnClickListener() {
	    @Override public void onClick(View arg0) {
		save();
	    }
	});
	btBack.setOnClickListener(new View.OnClickListener() {
	    @Override public void onClick(View v) {
		setupImageCapture();
	    }
	});
	ivCapture.setOnClickListener(new View.OnClickListener() {
	    @Override public void onClick(View v) {
		capture();
	    }
	});

	//initialize values
	btSave.setVisibility(View.VISIBLE);
	isCapturing = true;
	// File-name stamp is precise only to the second, so two captures within one second get the
	// same name and the later save overwrites the earlier file.
	sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
    }

    @Override
    protected void onResume() {
	super.onResume();

	//open camera
	if (camera == null) {
	    try {
		//search and turn on front camera
		Camera.CameraInfo info = new Camera.CameraInfo();
		int cameras = Camera.getNumberOfCameras();
		// Takes the first front-facing camera. If there is none, camera stays null, and the
		// getParameters call below throws into the catch, which shows the failure as a toast.
		for (int i = 0; i < cameras; i++) {
		    Camera.getCameraInfo(i, info);

		    if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
			camera = Camera.open(i);
			break;
		    }
		}

		//set camera params
		Camera.Parameters params = camera.getParameters();
		// getImageSize reads the opened camera's parameters itself, so it must run after
		// Camera.open.
		int[] size = getImageSize();
		params.setPictureSize(size[0], size[1]);
		// Turns only the preview to portrait. The JPEG bytes in onPictureTaken are not affected,
		// which is why rotate() turns the still image itself.
		camera.setDisplayOrientation(90);
		camera.setParameters(params);
		camera.setPreviewDisplay(cameraView.getHolder());
		if (isCapturing) {
		    camera.startPreview();
		}
	    } catch (Exception e) {
		Toast.makeText(this, "Camera failed to open: " + e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
	    }
	}
    }

    @Override
    protected void onPause() {
	super.onPause();

	if (camera != null) {
	    // Releasing lets other apps use the camera. Setting the field to null makes onResume open
	    // it again.
	    camera.release();
	    camera = null;
	}
	// Resets the busy flag, since a pending picture callback may never arrive after the camera is
	// released.
	isTakingPicture = false;
    }

    ////////////////////////////////////////////////////////////////////////////////////////
    //
    //  Outer interface
    //
    ////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	//start
	if (camera != null) {
	    try {
		// Runs each time the surface changes and attaches the preview to the now-ready holder. An
		// IOException is swallowed, so the preview just stays off.
		camera.setPreviewDisplay(holder);
		if (isCapturing) {
		    camera.startPreview();
		}
	    } catch (IOException e) {}
	}
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {}

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {}

    @Override
    public void onPictureTaken(byte[] data, Camera camera) {
	isTakingPicture = false;
	cameraData = data;
	setupImageDisplay();
    }

    ////////////////////////////////////////////////////////////////////////////////////////
    //
    //  Private functions
    //
    ////////////////////////////////////////////////////////////////////////////////////////

    //capture image
    private void capture() {
	if (camera == null || isTakingPicture) {
	    return;
	}
	IMAGE_PATH = PATH + FILE_NAME + "_" + sdf.format(new Date(System.currentTimeMillis())) + ".jpg";
	// Only the JPEG callback is given. takePicture stops the preview itself, so setupImageCapture
	// has to restart it.
	camera.takePicture(null, null, this);
	isTakingPicture = true;
    }

    //save image
    private void save() {
	new SaveTask() {
	    // Nothing more to do after a plain save; a failure is already reported by onPostExecute.
	    @Override public void onSaved() {}
	}.execute();
    }

    //share image
    private void share() {
	new SaveTask() {
	    @Override
	    public void onSaved() {
		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.setType("image/jpeg");
		sendIntent.putExtra(Intent.EXTRA_TEXT, shareText);
		sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(IMAGE_PATH)));
		sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		startActivity(Intent.createChooser(sendIntent, ""));
	    }
	}.execute();
    }

    //save bitmap as jpg file
    private void bitmapToJpg(Bitmap bmp) {
	FileOutputStream out = null;
	// Starts as false so that a failed open leaves it false. compress also returns false when
	// encoding fails.
	imageSaved = false;
	try {
	    out = new FileOutputStream(CaptureActivity.IMAGE_PATH);
	    imageSaved = bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
	} catch (FileNotFoundException e) {
	    e.printStackTrace();
	} finally {
	    try {
		if (out != null) {
		    out.close();
		}
	    } catch (Exception e) {}
	}
    }

    //display image capture
    private void setupImageCapture() {
	ivCaptured.setVisibility(View.INVISIBLE);
	cameraView.setVisibility(View.VISIBLE);
	// Restarts the preview that takePicture stopped, for a new shot after "back".
	camera.startPreview();

	llReady.setVisibility(View.INVISIBLE);
	ivCapture.setVisibility(View.VISIBLE);
    }

    //display image display on capture
    private void setupImageDisplay() {
	//get image
	Bitmap bitmap = BitmapFactory.decodeByteArray(cameraData, 0, cameraData.length);
	bitmap = rotate(bitmap);
	ivCaptured.setImageBitmap(bitmap);
	camera.stopPreview();

	//update visibilities
	cameraView.setVisibility(View.INVISIBLE);
	ivCaptured.setVisibility(View.VISIBLE);

	//show up selectors
	llReady.setVisibility(View.VISIBLE);
	ivCapture.setVisibility(View.INVISIBLE);
    }

    //rotate image received by camera
    private Bitmap rotate(Bitmap bitmap) {
	Matrix m = new Matrix();
	Matrix mirror = new Matrix();
	// A -1 horizontal scale mirrors the image. Because of preRotate, the -90 degree turn is
	// applied before the mirror, so a 1920x1080 frame becomes a 1080x1920 portrait bitmap.
	mirror.setValues(new float[] { -1, 0, 0, 0, 1, 0, 0, 0, 1 });
	m.postConcat(mirror);
	m.preRotate(-90);
	return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
    }

    //get appropiate image size: first supported size with height below 2000
    private int[] getImageSize() {
	Camera.Parameters params = camera.getParameters();
	List<Camera.Size> imageSize = params.getSupportedPictureSizes();

	int[] size = new int[] { 0, 0 };
	// Takes the first listed size whose height is under 2000. For [4000x3000, 1920x1080] it picks
	// 1920x1080. If no size qualifies, {0, 0} is returned unchanged.
	for (int i = 0; i < imageSize.size(); i++) {
	    int w = imageSize.get(i).width;
	    int h = imageSize.get(i).height;

	    if (h < 2000) {
		size[0] = w;
		size[1] = h;
		break;
	    }
	}

	return size;
    }

    ////////////////////////////////////////////////////////////////////////////////////////
    //
    //  Task combining & save the two images asynchronously
    //
    ////////////////////////////////////////////////////////////////////////////////////////

    private abstract class SaveTask extends AsyncTask<Void, Void, Void> {
	private ProgressDialog pd;

	@Override
	protected void onPreExecute() {
	    super.onPreExecute();

	    pd = new ProgressDialog(CaptureActivity.this);
	    // Not cancelable, so the user waits until the background save ends.
	    pd.setCancelable(false);
	    pd.setMessage(getResources().getString(R.string.save) + "...");
	    pd.show();
	}

	@Override
	protected Void doInBackground(Void... params) {
	    // Runs on a worker thread and reads the activity's cameraData and screenSize directly.
	    Bitmap bmpCapture = BitmapFactory.decodeByteArray(cameraData, 0, cameraData.length);
	    bmpCapture = rotate(bmpCapture);

	    int width = bmpCapture.getWidth();
	    int height = bmpCapture.getHeight();
	    int marginTop = height / MARGIN_RATIO;
	    float screenRatio = (float) screenSize[0] / (float) screenSize[1];
	    float imageRatio = (float) width / (float) height;
	    // Scales the margin by the ratio of screen to image aspect. E.g. with a 1080x1920 screen
	    // and image, both ratios are 0.5625, so the value stays 80.
	    int i = (int) ((float) marginTop * (screenRatio / imageRatio));

	    // Same size and pixel config as the rotated photo, which is drawn first so the overlay
	    // below lands on top of it.
	    Bitmap result = Bitmap.createBitmap(width, height, bmpCapture.getConfig());
	    Canvas canvas = new Canvas();
	    canvas.setBitmap(result);
	    canvas.drawBitmap(bmpCapture, 0, 0, null);
	    // The pixels are already copied into result, so the source memory can be freed.
	    bmpCapture.recycle();

	    Bitmap bmpBg = BitmapFactory.decodeResource(getResources(), R.drawable.bg_selfie);
	    // Stretched to the exact photo size without filtering, so it covers the whole picture
	    // whatever the drawable's own size.
	    bmpBg = Bitmap.createScaledBitmap(bmpBg, width, height, false);
	    canvas.drawBitmap(bmpBg, 0, 0, null);

	    // Sets imageSaved, which onPostExecute reads back on the UI thread.
	    bitmapToJpg(result);

	    return null;
	}

	@Override
	protected void onPostExecute(Void result) {
	    super.onPostExecute(result);
	    pd.dismiss();
	    // On failure onSaved is skipped, so share() sends no intent.
	    if (!imageSaved) {
		Toast.makeText(CaptureActivity.this, "Image could not be saved", Toast.LENGTH_SHORT).show();
		return;
	    }
	    onSaved();
	}

	public abstract void onSaved();
    }
}
