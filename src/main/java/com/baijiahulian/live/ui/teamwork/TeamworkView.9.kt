package com.baijiahulian.live.ui.teamwork

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.pm.PackageManager
import android.hardware.Camera
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.Window
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleObserver
import com.baijiahulian.live.ui.mentoring.selfvideo.PermissionGuideDialog
import com.baijiahulian.live.ui.micpresenter.MicUpPresenter
import com.baijiahulian.live.ui.startalk.StartTalkPresenter
import com.baijiahulian.live.ui.teamwork.controller.ControllerView
import com.baijiahulian.live.ui.teamwork.teammates.TeammatesView
import com.baijiahulian.live.ui.teamwork.tutorial.TeamworkBaseLiveRoomView
import com.valravia.android.zenberix_network.utils.OkUtils
import com.growingio.android.sdk.autoburry.VdsAgent
import com.zenberix.livecore.manager.GTLPHubbleManager
import com.zenberix.livecore.utils.DeviceInfoUtil

class TeamworkView : TeamworkBaseLiveRoomView, LifecycleObserver {

    private var micUpPresenter: MicUpPresenter? = null
    override fun setRemoteView(view: View) {
    }

    override fun removeFullScreenView() {
    }

    override fun notifyNextStageChange() {
    }


    override fun chatOption(chatIsOpen: Boolean) {
    }

    override fun sendImageMessage(imagePath: String) {
    }

    override fun notifyCloudRecordBroadcastStatusChange(status: Boolean) {
    }


    private var checkInAction: String? = null
    val teammatesView: TeammatesView
    val controllerView: ControllerView
    var startTalkPresenter: StartTalkPresenter? = null
    private val mHandler = Handler(Looper.getMainLooper())
    private val hideControllRunnable = Runnable { clearScreen() }
    var isClearScreen: Boolean = false

    override fun clearScreen() {
        // Cancel any pending auto-hide so the runnable cannot call clearScreen again after the
        // screen is already cleared.
        mHandler.removeCallbacks(hideControllRunnable)
        isClearScreen = true
        quickReplyOption(false)
        controllerView.hide()
    }

    override fun unClearScreen() {
        // The controller hides itself again 5000 ms after being shown, unless clearScreen runs
        // first and cancels it.
        mHandler.postDelayed(hideControllRunnable, 5000)
        isClearScreen = false
        controllerView.show()
    }


    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        when (requestCode) {
            getCodePermissionCamera() -> {
                // An empty result means the request was interrupted, so it is treated as neither
                // granted nor denied.
                if (grantResults.isEmpty()) return
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    micUpPresenter?.requestMicroll()
                    onCameraPermissionGranted()
                } else {
                    showSystemSettingDialog(getCodePermissionCamera())
                    micUpPresenter?.checkPermissionFailed()
                }
            }
            getCodePermissionMic() -> {
                if (grantResults.isEmpty()) return
                val permissionResult = grantResults[0]
                if (permissionResult == PackageManager.PERMISSION_GRANTED) {
                    // Start talk opens only when the mic-up call yields null, for example when
                    // there is no mic-up presenter.
                    micUpPresenter?.requestMicroll() ?: startTalkPresenter?.openStartTalk()
                } else {
                    showSystemSettingDialog(getCodePermissionMic())
                    startTalkPresenter?.permissionFailed()
                    micUpPresenter?.checkPermissionFailed()
                }
            }
            getCodePremissionCameraMic() -> {
                if (permissions.isEmpty()) return
                // Permissions and grantResults are parallel arrays, so index links each permission
                // to its result. Each one is handled on its own, so both denials can show a
                // settings dialog.
                permissions.forEachIndexed { index, permission ->
                    if (permission == Manifest.permission.RECORD_AUDIO) {
                        if (grantResults[index] == PackageManager.PERMISSION_GRANTED) {
                            onMicPermissionGranted()
                        } else {
                            showSystemSettingDialog(getCodePermissionMic())
                            onMicPermissionDenied()
                        }
                    }
                    if (permission == Manifest.permission.CAMERA) {
                        if (grantResults[index] == PackageManager.PERMISSION_GRANTED) {
                            onCameraPermissionGranted()
                        } else {
                            showSystemSettingDialog(getCodePermissionCamera())
                            onCameraPermissionDenied()
                        }
                    }
                }
            }

        }

    }

    private fun onCameraPermissionGranted() {
        teammatesView.onCameraPermissionApproved()
    }

    private fun onCameraPermissionDenied() {

    }

    private fun onMicPermissionGranted() {
    }

    private fun onMicPermissionDenied() {
    }

    private fun requestCameraMicPermission(requestList: Array<String>?) {
        requestList?.let {
            // The result comes back through onRequestPermissionsResult under this request code.
            // This view must live in an Activity context for the cast to work.
            ActivityCompat.requestPermissions(context as Activity, it, getCodePremissionCameraMic())
        }
    }

    override fun checkPermissionGuide() {
        PermissionGuideDialog(context).run {
            requestWindowFeature(Window.FEATURE_NO_TITLE) //隐藏标题
            setCancelable(false)
            setClickListener(object : PermissionGuideDialog.ButtonClickListener {
                override fun ok() {
                    checkCameraPermission()
                }
            })
            show()
            VdsAgent.showDialog(this as Dialog)
        }

    }

    /**
     * Returns true only when the permission is granted and, where needed, the camera really opens.
     * Returns false after starting a request, whose answer arrives later in
     * onRequestPermissionsResult.
     */
    override fun checkCameraPermission(): Boolean {
        val checkCameraPermission = ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA)
        return if (checkCameraPermission == PackageManager.PERMISSION_GRANTED) {
            //部分手机（例如vivo、oppo）检测摄像头权限出现误判，进行二次检测
            if (DeviceInfoUtil.getDeviceBrand() == "vivo" ||
                DeviceInfoUtil.getDeviceBrand() == "OPPO") {
                // At API 23 and below, the permission check can report granted even when the
                // camera is blocked, so actually opening the camera is the real test.
                if (Build.VERSION.SDK_INT<=23){
                    var camera: Camera? = null
                    try {
                        camera = Camera.open()
                    } catch (exception: Exception) {
                        // The dialog must be shown on the UI thread.
                        OkUtils.runOnUiThread {
                            showSystemSettingDialog(getCodePermissionCamera())
                            onCameraPermissionDenied()
                        }
                        return false
                    } finally {
                        // Release the probe camera so it stays free for real use. After a failed
                        // open it is still null.
                        camera?.release()
                    }
                }
            }
            true
        } else {
            ActivityCompat.requestPermissions(context as Activity, arrayOf(Manifest.permission.CAMERA),getCodePermissionCamera())
            false
        }
    }

    override fun checkCameraMicPermissionStatus() {
        val permissionList = ArrayList<String>()
        val checkMicPermission = ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO)
        if (checkMicPermission == PackageManager.PERMISSION_GRANTED) {
            onMicPermissionGranted()
        } else{
            permissionList.add(Manifest.permission.RECORD_AUDIO)
        }
        val checkCameraPermission = ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA)
        if (checkCameraPermission == PackageManager.PERMISSION_GRANTED) {
            //部分手机（例如vivo）检测摄像头权限出现误判，进行二次检测
            if ((DeviceInfoUtil.getDeviceBrand() == "vivo" ||
                DeviceInfoUtil.getDeviceBrand() == "OPPO") && Build.VERSION.SDK_INT<=23) {
                var camera: Camera? = null
                // Only a completed open sets this flag. An Exception from open leaves it false.
                var cameraOpened = false
                try {
                    camera = Camera.open()
                    cameraOpened = true
                } catch (exception: Exception) {
                    onCameraPermissionDenied()
                } catch (error: Throwable) {
                    // Throwables that are not Exceptions are reported as granted before being
                    // rethrown.
                    onCameraPermissionGranted()
                    throw error
                }
                // Only a successful open counts as granted; a failed open leaves the camera denied
                if (cameraOpened) {
                    camera?.release()
                    onCameraPermissionGranted()
                }
            } else {
                onCameraPermissionGranted()
            }
        } else {
            permissionList.add(Manifest.permission.CAMERA)
        }
        // Only missing permissions are requested. When both are granted, no dialog appears.
        if (permissionList.size>0){
            val permissions = permissionList.toTypedArray()
            requestCameraMicPermission(permissions)
        }

    }

    private fun teamworkCheckInReport() {
        // Nothing is reported until setCheckInAction has supplied an action.
        checkInAction?.let {
            (getLiveRoom()?.hubbleManager as GTLPHubbleManager).teamworkReport("enter_live_room", "enter_live_room_check_in", "-", it, "6182011583293440")
        }
    }

    fun setCheckInAction(action: String) {
        checkInAction = action
    }



    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        //适配分屏场景
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Outside multi-window, a portrait-shaped size is laid out with width and height
            // swapped. In split screen the real size is used. isInMultiWindowMode needs API 24.
            if (w < h && !(context as Activity).isInMultiWindowMode) {
                computeLayoutParams(h, w)
            } else {
                computeLayoutParams(w, h)
            }
        } else {
            computeLayoutParams(w, h)
        }

    }
}
