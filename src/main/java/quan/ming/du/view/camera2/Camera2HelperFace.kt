/*
 * Drives one camera through Camera2, with every camera callback on a private background thread.
 * The constructor picks the camera and reads its facts, and opening waits for the texture. Once
 * the device opens, a session is built with two outputs, the preview surface and a JPEG
 * ImageReader. A repeating preview request then runs, and mCaptureCallback counts faces. flash()
 * reissues the repeating request from the kept builder, while takePic() sends one still request
 * whose image reaches ImageAvailableListener. Callers end with releaseCamera() and then
 * releaseThread().
 */
package quan.ming.du.view.camera2

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.ImageFormat
import android.graphics.SurfaceTexture
import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraDevice
import android.hardware.camera2.CameraManager
import android.hardware.camera2.CaptureRequest
import android.hardware.camera2.CaptureResult
import android.hardware.camera2.TotalCaptureResult
import android.media.ImageReader
import android.os.Handler
import android.os.HandlerThread
import android.view.Surface
import android.view.TextureView

import androidx.core.content.ContextCompat

/**
 * Camera2 helper: opens the back camera (else the first one) once the texture view is available,
 * previews on it, reports detected faces, and takes JPEG pictures through an ImageReader whose
 * frames [ImageAvailableListener] saves. The flash is the torch, on both the preview and the
 * capture request. Without a camera (or the camera permission) nothing opens: flash() stays off
 * and takePic() reports a failed picture.
 */
class Camera2HelperFace(val mActivity: Activity, private val mTextureView: TextureView) {

    /**
     * Called on the UI thread, and only when the number of faces changes.
     */
    interface FaceDetectListener {
        fun onFaceDetect(hasFace: Boolean, faceCount: Int)
    }

    interface SavePictureListner {
        fun onSavePictureFail()
        fun onSavePictureSuccess(path: String)
    }

    /**
     * Degrees the sensor is turned from the device's natural orientation. It is read by
     * jpegOrientation and stays 0 when no camera was chosen or the key is missing.
     */
    var mCameraSensorOrientation = 0
    var mSavePictureListner: SavePictureListner? = null
    private var mFaceDetectListener: FaceDetectListener? = null

    private val mCameraManager = mActivity.getSystemService(Context.CAMERA_SERVICE) as CameraManager
    private var mCameraId: String? = null
    private var mCharacteristics: CameraCharacteristics? = null
    /**
     * For a front lens, jpegOrientation adds the screen rotation instead of subtracting it.
     */
    private var mFacingFront = false
    private var mHasFlash = false
    private var mFlashOn = false
    /**
     * The face mode sent with the preview. OFF makes mCaptureCallback ignore every result.
     */
    private var mFaceDetectMode = CaptureRequest.STATISTICS_FACE_DETECT_MODE_OFF
    /**
     * The last count reported. It starts at 0, so no call comes until a face is first seen.
     */
    private var mFaceCount = 0

    private var mCameraDevice: CameraDevice? = null
    private var mCaptureSession: CameraCaptureSession? = null
    private var mPreviewBuilder: CaptureRequest.Builder? = null
    private var mImageReader: ImageReader? = null
    /**
     * Set only by releaseCamera and never cleared. A device or session that finishes opening
     * afterwards is closed at once.
     */
    private var mReleased = false

    private val mHandlerThread = HandlerThread("CameraBackground").apply { start() }
    private val mHandler = Handler(mHandlerThread.looper)

    /**
     * Runs on mHandler for every completed preview frame.
     */
    private val mCaptureCallback = object : CameraCaptureSession.CaptureCallback() {
        override fun onCaptureCompleted(session: CameraCaptureSession, request: CaptureRequest, result: TotalCaptureResult) {
            if (mFaceDetectMode == CaptureRequest.STATISTICS_FACE_DETECT_MODE_OFF) {
                return
            }
            // A result without the faces key counts as zero faces.
            val count = result.get(CaptureResult.STATISTICS_FACES)?.size ?: 0
            // Told only when the number of faces changes, not on every frame.
            if (count != mFaceCount) {
                mFaceCount = count
                mActivity.runOnUiThread { mFaceDetectListener?.onFaceDetect(count > 0, count) }
            }
        }
    }

    /**
     * Camera facts must be read first, because openCamera returns without a chosen id.
     */
    init {
        chooseCamera()
        // A texture that is already available never fires the available callback, so the camera is
        // opened right here.
        if (mTextureView.isAvailable) {
            openCamera()
        } else {
            mTextureView.surfaceTextureListener = object : TextureView.SurfaceTextureListener {
                override fun onSurfaceTextureAvailable(surface: SurfaceTexture, width: Int, height: Int) {
                    openCamera()
                }

                override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture, width: Int, height: Int) {
                }

                // Returning true lets the TextureView release the SurfaceTexture itself after the
                // camera is closed.
                override fun onSurfaceTextureDestroyed(surface: SurfaceTexture): Boolean {
                    closeCamera()
                    return true
                }

                override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {
                }
            }
        }
    }

    fun setFaceDetectListener(listener: FaceDetectListener) {
        mFaceDetectListener = listener
    }

    fun setSavePictureListner(listener: SavePictureListner) {
        mSavePictureListner = listener
    }

    /**
     * Turns the flash on or off and returns whether it is on now (never on for a camera without
     * a flash unit).
     */
    fun flash(on: Boolean): Boolean {
        // The state is kept even without a session, so a preview built later picks it up through
        // applyFlash.
        mFlashOn = on && mHasFlash
        val builder = mPreviewBuilder
        val session = mCaptureSession
        // With a running session, the repeating request is replaced by one built from the kept
        // builder with the new flash mode.
        if (builder != null && session != null) {
            applyFlash(builder)
            try {
                session.setRepeatingRequest(builder.build(), mCaptureCallback, mHandler)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return mFlashOn
    }

    fun takePic() {
        val device = mCameraDevice
        val session = mCaptureSession
        val reader = mImageReader
        // Fails at once until the device, session and reader all exist, for example before the
        // texture was ready or after release.
        if (device == null || session == null || reader == null) {
            mSavePictureListner?.onSavePictureFail()
            return
        }
        try {
            // A one-off still request aimed only at the reader. Its JPEG arrives through the
            // reader's listener, not through this call.
            val builder = device.createCaptureRequest(CameraDevice.TEMPLATE_STILL_CAPTURE)
            builder.addTarget(reader.surface)
            builder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE)
            applyFlash(builder)
            // Example: a back sensor at 90 with the screen at ROTATION_0 gives 90.
            builder.set(CaptureRequest.JPEG_ORIENTATION, jpegOrientation())
            // No capture callback is given, so only the reader side or the catch below reports the
            // outcome.
            session.capture(builder.build(), null, mHandler)
        } catch (e: Exception) {
            e.printStackTrace()
            mSavePictureListner?.onSavePictureFail()
        }
    }

    /**
     * mReleased is set first, so a device or session still opening is closed when its callback
     * arrives.
     */
    fun releaseCamera() {
        mReleased = true
        closeCamera()
    }

    /**
     * Stops the background thread once its due work has run. Callbacks posted after that no longer
     * run.
     */
    fun releaseThread() {
        mHandlerThread.quitSafely()
    }

    /**
     * Closes the session, then the device, then the reader. Nulling the fields makes takePic fail
     * and makes flash only record the state.
     */
    private fun closeCamera() {
        mCaptureSession?.close()
        mCaptureSession = null
        mCameraDevice?.close()
        mCameraDevice = null
        mImageReader?.close()
        mImageReader = null
    }

    private fun chooseCamera() {
        try {
            val ids = mCameraManager.cameraIdList
            // Prefers a back lens, then the first camera listed. With no camera at all, it returns
            // with mCameraId left null.
            val id = ids.firstOrNull {
                mCameraManager.getCameraCharacteristics(it)
                    .get(CameraCharacteristics.LENS_FACING) == CameraCharacteristics.LENS_FACING_BACK
            } ?: ids.firstOrNull() ?: return
            val characteristics = mCameraManager.getCameraCharacteristics(id)
            mCameraId = id
            mCharacteristics = characteristics
            mCameraSensorOrientation = characteristics.get(CameraCharacteristics.SENSOR_ORIENTATION) ?: 0
            mFacingFront = characteristics.get(CameraCharacteristics.LENS_FACING) ==
                    CameraCharacteristics.LENS_FACING_FRONT
            // A missing key counts as no flash, so flash() always returns false.
            mHasFlash = characteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE) == true
            val faceModes = characteristics.get(CameraCharacteristics.STATISTICS_INFO_AVAILABLE_FACE_DETECT_MODES)
            // SIMPLE is chosen over FULL when both are offered. The callback uses only the number
            // of faces, which either mode supplies.
            mFaceDetectMode = when {
                faceModes == null -> CaptureRequest.STATISTICS_FACE_DETECT_MODE_OFF
                faceModes.contains(CaptureRequest.STATISTICS_FACE_DETECT_MODE_SIMPLE) ->
                    CaptureRequest.STATISTICS_FACE_DETECT_MODE_SIMPLE
                faceModes.contains(CaptureRequest.STATISTICS_FACE_DETECT_MODE_FULL) ->
                    CaptureRequest.STATISTICS_FACE_DETECT_MODE_FULL
                else -> CaptureRequest.STATISTICS_FACE_DETECT_MODE_OFF
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    @SuppressLint("MissingPermission")
    private fun openCamera() {
        // Nothing opens without a chosen camera, after release, or without the camera permission,
        // and no callback tells the caller in these cases.
        val id = mCameraId ?: return
        if (mReleased || ContextCompat.checkSelfPermission(mActivity, Manifest.permission.CAMERA) !=
            PackageManager.PERMISSION_GRANTED
        ) {
            return
        }
        try {
            mCameraManager.openCamera(id, object : CameraDevice.StateCallback() {
                override fun onOpened(camera: CameraDevice) {
                    // Release can land while the open is pending; the device is then closed, not
                    // kept.
                    if (mReleased) {
                        camera.close()
                        return
                    }
                    mCameraDevice = camera
                    createPreviewSession(camera)
                }

                override fun onDisconnected(camera: CameraDevice) {
                    camera.close()
                    mCameraDevice = null
                }

                override fun onError(camera: CameraDevice, error: Int) {
                    camera.close()
                    mCameraDevice = null
                }
            }, mHandler)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun createPreviewSession(camera: CameraDevice) {
        try {
            // A missing map, JPEG size list or texture ends setup quietly and leaves no session.
            val map = mCharacteristics?.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP) ?: return
            // Pictures use the largest JPEG size by pixel count.
            val pictureSize = map.getOutputSizes(ImageFormat.JPEG)
                ?.maxByOrNull { it.width.toLong() * it.height } ?: return
            // The largest preview size up to full HD, so the preview stays light.
            val previewSize = map.getOutputSizes(SurfaceTexture::class.java)
                ?.filter { it.width <= 1920 && it.height <= 1920 }
                ?.maxByOrNull { it.width.toLong() * it.height } ?: pictureSize
            val texture = mTextureView.surfaceTexture ?: return
            // The camera fills buffers of the preview size, and the TextureView scales them to its
            // own bounds.
            texture.setDefaultBufferSize(previewSize.width, previewSize.height)
            val surface = Surface(texture)
            // At most two images can be held from the reader at once.
            val reader = ImageReader.newInstance(pictureSize.width, pictureSize.height, ImageFormat.JPEG, 2)
            reader.setOnImageAvailableListener(ImageAvailableListener(this), mHandler)
            mImageReader = reader
            val builder = camera.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW)
            builder.addTarget(surface)
            builder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE)
            builder.set(CaptureRequest.STATISTICS_FACE_DETECT_MODE, mFaceDetectMode)
            applyFlash(builder)
            // Kept so that flash() can rebuild the repeating request later.
            mPreviewBuilder = builder
            // The reader's surface must be part of the session for takePic's still request to
            // target it.
            camera.createCaptureSession(listOf(surface, reader.surface), object : CameraCaptureSession.StateCallback() {
                override fun onConfigured(session: CameraCaptureSession) {
                    // The same late-release check as for the device.
                    if (mReleased) {
                        session.close()
                        return
                    }
                    mCaptureSession = session
                    try {
                        session.setRepeatingRequest(builder.build(), mCaptureCallback, mHandler)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

                // A failed configuration leaves mCaptureSession null, so takePic reports failure.
                override fun onConfigureFailed(session: CameraCaptureSession) {
                    session.close()
                }
            }, mHandler)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun applyFlash(builder: CaptureRequest.Builder) {
        // The torch mode takes effect only with AE plain ON. An auto-flash AE mode would override
        // FLASH_MODE.
        builder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON)
        builder.set(
            CaptureRequest.FLASH_MODE,
            if (mFlashOn) CaptureRequest.FLASH_MODE_TORCH else CaptureRequest.FLASH_MODE_OFF
        )
    }

    /** the JPEG's rotation that makes the picture upright for the screen's current rotation */
    private fun jpegOrientation(): Int {
        @Suppress("DEPRECATION")
        val degrees = when (mActivity.windowManager.defaultDisplay.rotation) {
            Surface.ROTATION_90 -> 90
            Surface.ROTATION_180 -> 180
            Surface.ROTATION_270 -> 270
            else -> 0
        }
        // Front: (sensor + screen) % 360, so 270 + 90 gives 0. Back: (sensor − screen + 360) %
        // 360, so 90 with the screen at 270 gives 180.
        return if (mFacingFront) {
            (mCameraSensorOrientation + degrees) % 360
        } else {
            (mCameraSensorOrientation - degrees + 360) % 360
        }
    }
}
