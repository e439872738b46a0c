package com.mironex.youlouk.ui

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Color
import android.location.Address
import android.media.MediaMetadataRetriever
import android.media.MediaRecorder
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.Toast
import androidx.activity.enableEdgeToEdge
import androidx.activity.OnBackPressedCallback
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import cin.novelad.ads.db.DataSet
import com.adevinta.leku.LocationPickerActivity
import com.adevinta.leku.locale.SearchZoneRect
import com.airbnb.lottie.LottieDrawable
import com.bumptech.glide.Glide
import com.devlomi.record_view.OnRecordListener
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.common.GoogleApiAvailabilityLight
import com.google.android.gms.maps.model.LatLng
import com.hyphenate.EMCallBack
import com.hyphenate.EMMessageListener
import com.hyphenate.EMValueCallBack
import com.hyphenate.chat.EMClient
import com.hyphenate.chat.EMConversation
import com.hyphenate.chat.EMCursorResult
import com.hyphenate.chat.EMCustomMessageBody
import com.hyphenate.chat.EMFetchMessageOption
import com.hyphenate.chat.EMMessage
import com.hyphenate.chat.EMVideoMessageBody
import com.mironex.youlouk.App
import com.mironex.youlouk.R
import com.mironex.youlouk.adapter.GiftsAdapter
import com.mironex.youlouk.adapter.MessageAdapter
import com.mironex.youlouk.api.RegisterExample
import com.mironex.youlouk.api.RegisterExample.OnGiftListLoadedListener
import com.mironex.youlouk.api.RegisterExample.PostTheVideoLister
import com.mironex.youlouk.api.RegisterExample.ReportUserActivityVideoLister
import com.mironex.youlouk.api.RegisterExample.sendGiftToUserLiter
import com.mironex.youlouk.base.ClearConvEvent
import com.mironex.youlouk.base.FlushedHome
import com.mironex.youlouk.base.GiftItem
import com.mironex.youlouk.base.UpdateUser
import com.mironex.youlouk.base.UserBase
import com.mironex.youlouk.databinding.ActivityChatBinding
import com.mironex.youlouk.dialog.BlockFragment
import com.mironex.youlouk.dialog.CatMoreDialogFragment
import com.vanniktech.emoji.EmojiPopup
import org.greenrobot.eventbus.EventBus
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.Collections
import java.util.Comparator
import java.util.HashMap
import kotlin.math.ceil

/**
 * One-to-one chat with the user passed in the "userBase" extra, with a second tab showing that
 * user's profile. Every send adds its message to emMessageList and calls Update, except video,
 * which waits for the upload to succeed.
 */
class ChatActivity : BaseActivity() {

    private lateinit var binding: ActivityChatBinding

    companion object{
        var TAG="ChatActivity"
    }
    private var userBase: UserBase? = null
    private var id: String? = null
    /**
     * "user" selects the user endpoints for like, gift and block; any other value selects the root
     * ones.
     */
    private var type: String? = null
    private var token: String? = null
    private var myUserBase: UserBase? = null

    private var emMessageList: MutableList<EMMessage> = mutableListOf()
    private var messageAdapter: MessageAdapter? = null
    private var lastMsgCount = 0 // message count at the last refresh, used to detect new messages

    private var lekuLauncher: ActivityResultLauncher<Intent>? = null

    private var textIsVoice = false
    private var isAttachPanelOpen = false

    private var msgListener: EMMessageListener? = null
    private var isSendButtonVisible = false

    private var audioFilePath: String? = null
    private var mediaRecorder: MediaRecorder? = null

    interface ClickTheGiftLister {
        fun click(item: GiftItem)
    }

    override fun onResume() {
        super.onResume()
        // mark all messages of this conversation as read, without loading history
        val conversation = EMClient.getInstance().chatManager().getConversation(
            userBase!!.hx_username, EMConversation.EMConversationType.Chat, false
        )
        // The ?. skips the call when no conversation is returned.
        conversation?.markAllMessagesAsRead()
    }

    override fun onStart() {
        super.onStart()
        EMClient.getInstance().chatManager().addMessageListener(this.msgListener)
    }

    override fun onStop() {
        super.onStop()
        // This unregisters the listener added in onStart, so received messages stop reaching this
        // list until the screen is started again.
        EMClient.getInstance().chatManager().removeMessageListener(msgListener)
    }

    private var emojiPopup: EmojiPopup? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()

        binding = ActivityChatBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // pad for system bars; the bottom follows the keyboard when it is open, else the navigation bar
        ViewCompat.setOnApplyWindowInsetsListener(findViewById<View>(R.id.main)!!) { v: View, insets: WindowInsetsCompat ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            val navigationBars = insets.getInsets(WindowInsetsCompat.Type.navigationBars())
            val imeBottom = insets.getInsets(WindowInsetsCompat.Type.ime()).bottom
            // imageBottom takes precedence whenever it is positive. With a navigation bar bottom
            // of 48 and imeBottom of 800 the padding is 800; with imeBottom 0 it is 48.
            val bottom = if (imeBottom <= 0) navigationBars.bottom else imeBottom
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, bottom)
            // Insets are returned unconsumed so child views still receive them.
            insets
        }
        window.statusBarColor = Color.parseColor("#272052")
        // ADJUST_RESIZE lets the window shrink for the keyboard, and STATE_HIDDEN keeps the
        // keyboard closed when the screen opens.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE or WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
        emojiPopup =  EmojiPopup(
            binding.mainLayout,binding.messageInput
        )

        // The "userBase" extra must be present; every later userBase!! throws without it.
        userBase = intent.getSerializableExtra("userBase") as UserBase?
        id = intent.getStringExtra("id")
        type = intent.getStringExtra("type")

        // The observer fires for the current value and every later change. Each emission rebuilds
        // the message adapter, rebinds all profile views and listeners, and reloads history
        // through LoadHistory(). The !! requires a non-null signed-in user.
        App.instance.userInfo.observe(this, Observer { userLocal: UserBase? ->
            myUserBase = userLocal
            binding.goldText.text= ""+myUserBase!!.gold_balance
            Log.e("ChatActivity", "onChanged: \u522b\u4eba"+ userBase!!.hx_username+"\u81ea\u5df1"+ myUserBase!!.hx_username )
            this.init(userBase!!, myUserBase!!)

            LoadHistory()

        })

        // Each token emission reloads the gift list. Sends made before the first emission pass a
        // null token to sendNotif.
        App.instance.token.observe(this, Observer { newToken: String? ->
            token = newToken
            this.getGiftList(token)

        })

        binding.titleText.setText(userBase!!.username)

        binding.sendButton.setOnClickListener { onSendClick(it) }
        binding.backButton.setOnClickListener { onBackPressedAdClick(it) }

        // Both the system back gesture and the back button end here (the button goes through
        // onBackPressedDispatcher after the ad), so ClearConvEvent is posted on every exit by
        // back.
        val callback  =  object  : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                EventBus.getDefault().post(ClearConvEvent(userBase!!.hx_username))
                finish()
            }
        }

        this.onBackPressedDispatcher.addCallback(this, callback)

        msgListener = object : EMMessageListener {
            override fun onMessageReceived(list: MutableList<EMMessage>) {
                // The SDK calls back on its own thread; the list is changed on the UI thread,
                // where Update sorts it.
                runOnUiThread {
                    for (message in list) {
                        // Only messages from this chat's user are taken; those already in the list
                        // (same msg id) are skipped, so a message also fetched from history appears once.
                        if (message.from == userBase!!.hx_username && !containsMessage(message)) {
                            emMessageList.add(message)
                        }
                    }
                    Update()
                }
            }
        }

        binding.moreButton.setOnClickListener { onMoreClick(it) }
        binding.emojiButton.setOnClickListener { onEmojiClick(it) }

        this.lekuLauncher = registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result: ActivityResult ->
            val data = result.data
            // Only an OK result with data sends a message, and a missing latitude or longitude
            // reads as 0.0. Only lat, lng and addr go into the message; zip, full address and time
            // zone are logged only.
            if (result.resultCode == Activity.RESULT_OK && data != null) {
                val lat = data.getDoubleExtra("latitude", 0.0)
                val lng = data.getDoubleExtra("longitude", 0.0)
                val addr = data.getStringExtra("location_address")
                val zip = data.getStringExtra("zipcode")
                val fullAddr = data.getParcelableExtra<Address>("address")
                val tzId = data.getStringExtra("time_zone_id")

                Log.d("LEKU", "lat=$lat, lng=$lng")
                Log.d("LEKU", "addr=$addr, zip=$zip")
                Log.d("LEKU", "fullAddr=$fullAddr")
                Log.d("LEKU", "tzId=$tzId")
                sendLocationMessage(
                    lat, lng, addr,
                    userBase!!.hx_username
                )
            } else {
                Log.d("LEKU", "\u7528\u6237\u53d6\u6d88\u6216\u65e0\u8fd4\u56de\u6570\u636e")
            }
        }
        // These are the corners of the search rectangle: sw has the lower latitude and
        // longitude, ne the higher.
        val sw =  LatLng( /* lat     = */26.525467, /* lng     =  */
            -18.910366
        )
        val ne =  LatLng( /* lat     = */43.906271, /* lng     =  */
            5.394197
        )

        // The picker intent is built once here and reused for every tap on the location button.
        val pickerIntent =
            LocationPickerActivity.Builder(this)
                .withGeolocApiKey("YOUR_GEOLOC_API_KEY")
                .withSearchZone("en_US")
                .withDefaultLocaleSearchZone()
                .withSearchZone( /* searchZone = */SearchZoneRect(sw, ne))
                .build()
        binding.locationButton.setOnClickListener { onLocationClick(pickerIntent, it) }
    }

    private fun onSendClick(v: View?) {
        val s = binding.messageInput.getText().toString()
        // Only completely empty input is ignored; whitespace-only text is sent.
        if (!s.isEmpty()) {
            SendTextMessage(s, userBase!!.hx_username)
        }
    }
    private fun onBackPressedAdClick(view: View?) {
        AdInterstitial(this,DataSet.TARGET_AD_UNIT.CHATBACK,object : BaseActivity.AdInterstitialFinishLister{
            override fun Back() {
                // onBackPressed is dispatched through runOnUiThread, so it runs on the main thread
                // whichever thread calls Back.
                this@ChatActivity.runOnUiThread {
                    onBackPressedDispatcher.onBackPressed()
                }

            }


        })

    }

    fun SendTextMessage(message: String, username: String) {
        val sendMessage = EMMessage.createTextSendMessage(message, username)
        sendMessage.setChatType(EMMessage.ChatType.Chat)
        EMClient.getInstance().chatManager().sendMessage(sendMessage)
        // Clearing the input triggers afterTextChanged with empty text, which hides and disables
        // the send button.
        binding.messageInput.setText("")
        // The message is added right after sendMessage, before the delivery outcome is known.
        emMessageList.add(sendMessage)
        Update()
        sendNotif(token, "You received a text message")
    }

    fun SendImageMessage(imagePath: String, sendOriginalImage: Boolean, toUsername: String) {
        val imgMessage = EMMessage.createImageSendMessage(imagePath, sendOriginalImage, toUsername)
        EMClient.getInstance().chatManager().sendMessage(imgMessage)
        binding.messageInput.setText("")
        emMessageList.add(imgMessage)
        Update()
        sendNotif(token, "You received a photo \u6216 image message")
    }

    fun SendVoiceMessage(voiceFilePath: String?, length: Int, receiverUsername: String) {
        val voiceMessage = EMMessage.createVoiceSendMessage(voiceFilePath, length, receiverUsername)
        voiceMessage.setChatType(EMMessage.ChatType.Chat)
        EMClient.getInstance().chatManager().sendMessage(voiceMessage)
        binding.messageInput.setText("")
        emMessageList.add(voiceMessage)
        Update()
        sendNotif(token, "You received a voice message")
    }

    private fun sendVideoMessage(videoUri: Uri, toUser: String) {
        // 1) thumbnail and duration
        val retriever = MediaMetadataRetriever()
        var thumbPath: String? = null
        var length = 0
        // Any failure here, including a missing duration (the !! throws), is only logged. In that
        // case length stays 0, thumbPath stays null, and the video is still sent.
        try {
            retriever.setDataSource(this, videoUri)
            val durationMs =
                retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)!!
                    .toLong()
            // The length is rounded up to whole seconds: 2300 ms gives 3 and 0 ms gives 0. Voice
            // messages in onFinish round down instead.
            length = ceil(durationMs / 1000.0).toInt()

            // The sync frame closest to time 0 becomes the thumbnail, written as JPEG at quality
            // 80 into cacheDir. thumbPath is set only after compress has run.
            retriever.getFrameAtTime(0, MediaMetadataRetriever.OPTION_CLOSEST_SYNC)
                ?.also { bmp ->
                    val thumbFile = File(cacheDir, "thumb_" + System.currentTimeMillis() + ".jpg")
                    FileOutputStream(thumbFile).use { out ->
                        bmp.compress(Bitmap.CompressFormat.JPEG, 80, out)
                        out.flush()
                        thumbPath = thumbFile.absolutePath
                    }
                }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            // release runs on success and failure alike.
            retriever.release()
        }

        // 2) copy the content into the cache directory to get a local file path
        val localPath: String
        // The picked content is copied to a temp .mp4 in cacheDir before the message is built. An
        // IOException during the copy ends the send with no message and no notification.
        try {
            val inStream = contentResolver.openInputStream(videoUri)
            localPath = inStream.use { input ->
                val outFile = File.createTempFile(
                    "video_" + System.currentTimeMillis(), ".mp4",
                    cacheDir
                )
                FileOutputStream(outFile).use { output ->
                    val buf = ByteArray(4096)
                    var len: Int
                    // read returns -1 at the end of the stream, which ends the loop.
                    while ((input!!.read(buf).also { len = it }) > 0) {
                        output.write(buf, 0, len)
                    }
                    output.flush()
                }
                val path = outFile.absolutePath
                outFile.length()
                path
            }
        } catch (e: IOException) {
            e.printStackTrace()
            return
        }

        // 3) build the message from the local file
        val msg = EMMessage.createVideoSendMessage(localPath, thumbPath, length, toUser)
        msg.setChatType(EMMessage.ChatType.Chat)

        // 4) upload callbacks
        msg.setMessageStatusCallback(object : EMCallBack {
            override fun onSuccess() {
                Log.d(
                    TAG, "\u89c6\u9891\u4e0a\u4f20\u6210\u529f\uff0c\u670d\u52a1\u5668\u5730\u5740\uff1a" +
                            (msg.body as EMVideoMessageBody).remoteUrl
                )
                // The SDK calls back on its own thread, so the view and the list are touched on the
                // UI thread.
                runOnUiThread {
                    binding.messageInput.setText("")
                    // Unlike text, image, voice, location and gift sends, a video joins the list
                    // only after the upload succeeds, so a failed upload never appears in the chat.
                    emMessageList.add(msg)
                    Update()
                }
            }

            override fun onProgress(progress: Int, status: String?) {
                Log.d(TAG, "\u89c6\u9891\u4e0a\u4f20\u8fdb\u5ea6\uff1a$progress%, status=$status")
            }

            override fun onError(code: Int, error: String) {
                Log.e(TAG, "\u89c6\u9891\u4e0a\u4f20\u5931\u8d25 code=$code msg=$error")
            }
        })
        // 5) send
        EMClient.getInstance().chatManager().sendMessage(msg)
        // The notification goes out as soon as the send starts, whether or not the upload later
        // succeeds.
        sendNotif(token, "You received a video message")
    }

    private fun onImagePickerClick(v: View?) {
        openImagePicker()
    }

    private fun onShowPanelClick(v: View?) {
            binding.giftLayout!!.setVisibility(View.VISIBLE)
            binding.attachLayout!!.setVisibility(View.GONE)
    }

    private fun onVoiceToggleClick(v: View?) {
        hideKeyboardAndClearFocus()
        // textIsVoice holds the current mode, and the keyboard is hidden first in both directions.
        if (textIsVoice) {
            // back to keyboard input
            textIsVoice = false
            binding.voiceToggleButton!!.setImageResource(R.mipmap.ic_voiceundo)
            binding.messageInput!!.setVisibility(View.VISIBLE)
            binding.voiceLayout!!.setVisibility(View.GONE)
            binding.giftLayout.setVisibility(View.GONE)
            // Going back to text shows the send button only if a draft is still in the input.
            if (!binding.messageInput!!.getText().toString().isEmpty()) {
                showBtnSend()
            } else {
                hideBtnSend()
            }
        } else {
            // switch to voice input
            textIsVoice = true
            binding.attachLayout!!.setVisibility(View.GONE)
            binding.voiceToggleButton!!.setImageResource(R.mipmap.icdianji)
            binding.messageInput!!.setVisibility(View.GONE)
            binding.giftLayout.setVisibility(View.GONE)
            binding.voiceLayout!!.setVisibility(View.VISIBLE)
            hideBtnSend()
        }
    }

    private fun onEmojiClick(v: View?) {
        // The emoji panel edits messageInput, which is hidden in voice mode, so text mode is
        // restored first.
        textIsVoice = false
        binding.voiceToggleButton!!.setImageResource(R.mipmap.ic_voiceundo)
        binding.voiceLayout!!.setVisibility(View.GONE)
        binding.messageInput!!.setVisibility(View.VISIBLE)
        emojiPopup!!.toggle()
    }

    /**
     * Registered as a property initializer so registration happens before the activity is started,
     * which activity-result registration requires.
     */
    private val permissionLauncher =
        registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { perms: Map<String, Boolean> ->
            for  (value: Boolean in perms.values) {
                if (!value) {
                    onMediaPermissionsDenied()
                    return@registerForActivityResult
                }
            }
            onMediaPermissionsGranted()
        }

    private fun checkAndRequestMediaPermissions() {
        val needRequest: MutableList<String> = ArrayList<String>()
        // From Android 13 (TIRAMISU), media reads use READ_MEDIA_IMAGES and READ_MEDIA_VIDEO;
        // older versions use the external storage pair. Audio and fine location are checked on
        // every version.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (checkSelfPermission(Manifest.permission.READ_MEDIA_IMAGES) != PackageManager.PERMISSION_GRANTED) {
                needRequest.add(Manifest.permission.READ_MEDIA_IMAGES)
            }
            if (checkSelfPermission(Manifest.permission.READ_MEDIA_VIDEO) != PackageManager.PERMISSION_GRANTED) {
                needRequest.add(Manifest.permission.READ_MEDIA_VIDEO)
            }
        } else {
            if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                needRequest.add(Manifest.permission.READ_EXTERNAL_STORAGE)
            }
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                needRequest.add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            }
        }

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            needRequest.add(Manifest.permission.RECORD_AUDIO)
        }

        if (ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            needRequest.add(Manifest.permission.ACCESS_FINE_LOCATION)
        }
        // Only permissions not yet held are requested. With none missing, the granted path runs
        // without a dialog.
        if (!needRequest.isEmpty()) {
            permissionLauncher.launch(needRequest.toTypedArray())
        } else {
            onMediaPermissionsGranted()
        }
    }

    private fun onMediaPermissionsGranted() {
    }

    private fun onMediaPermissionsDenied() {

    }


    private fun onEditTextClick(v: View?) {
        Log.d("EditText", "EditText \u88ab\u70b9\u51fb")
        // Resetting isAttachPanelOpen makes the next attach tap open the panel again.
        isAttachPanelOpen = false
        binding.attachLayout.setVisibility(View.GONE)
        binding.giftLayout.setVisibility(View.GONE)
        if (emojiPopup!!.isShowing) {
            emojiPopup!!.dismiss()
        }
    }

    private fun onAttachClick(v: View?) {
        binding.giftLayout.setVisibility(View.GONE)
        hideKeyboardAndClearFocus()
        // isAttachPanelOpen tracks whether the attach panel is open. Each tap flips it, and the gift
        // panel always closes.
        if (isAttachPanelOpen) {
            isAttachPanelOpen = false
            binding.attachLayout.setVisibility(View.GONE)
        } else {
            isAttachPanelOpen = true
            binding.attachLayout.setVisibility(View.VISIBLE)
        }
    }


    private fun onLocationClick(intent: Intent, v: View?) {
        // The picker needs Google Play services, so availability is checked before every launch.
        // When it is missing, a dialog and a toast show and nothing is launched.
        if (!checkPlayServices(this)) {
            Toast.makeText(this, "Google services are not available.", Toast.LENGTH_SHORT).show()
            return
        }
        lekuLauncher!!.launch(intent)
    }

    fun checkPlayServices(activity: Activity): Boolean {
        val apiAvailability = GoogleApiAvailability.getInstance()
        val result =
            apiAvailability.isGooglePlayServicesAvailable(activity, GoogleApiAvailabilityLight.GOOGLE_PLAY_SERVICES_VERSION_CODE)

        // Any result other than SUCCESS counts as unavailable, including ones the user could still
        // resolve from the dialog.
        if (result != ConnectionResult.SUCCESS) {
            // let the user install or update Google Play services
            apiAvailability.getErrorDialog(
                activity,
                result,
                1001 /*requestCode*/,
                null
            )!!.show()
            return false
        }
        return true
    }

    private fun onMoreClick(v: View?) {
        val fragment = CatMoreDialogFragment()
        fragment.listener = object :CatMoreDialogFragment.ReportBlockDialogList{
            override fun Postint(state: Int) {
                // The states from CatMoreDialogFragment are: 1 block after confirmation, 2 report,
                // 3 profile tab, 4 delete the conversation on the server.
                if (state==1){
                    val fragment = BlockFragment()
                    fragment.listener = object : BlockFragment.ReportBlockDialogList {
                        override fun YesOK() {
                           blockUserOrRoot()
                        }

                    }
                    fragment.show(supportFragmentManager,"block_dialog")
                } else if (state == 2) {
                    val intent = Intent(this@ChatActivity, ReportActivity::class.java)
                    intent.putExtra("id", userBase!!.id.toString())
                    intent.putExtra("target_type", "user")
                    intent.putExtra("type", type)
                    startActivity(intent)
                }
                else if (state == 3) {
                    showProfile()
                }else if (state == 4) {
                    // Success and error both end with a toast and finish.
                    EMClient.getInstance().chatManager().deleteConversationFromServer(userBase!!.hx_username,
                        EMConversation.EMConversationType.Chat,true,object :
                            EMCallBack {
                            override fun onSuccess() {
                                this@ChatActivity.runOnUiThread {
                                    // the Messages tab reloads its list, as after an exit by back
                                    EventBus.getDefault().post(ClearConvEvent(userBase!!.hx_username))
                                    Toast.makeText(this@ChatActivity,"The conversation has been deleted",Toast.LENGTH_SHORT).show()
                                    this@ChatActivity.finish()
                                }
                            }

                            override fun onError(code: Int, error: String) {
                                this@ChatActivity.runOnUiThread {
                                    Toast.makeText(this@ChatActivity,"The conversation could not be deleted",Toast.LENGTH_SHORT).show()
                                    this@ChatActivity.finish()
                                }
                            }

                        })
                }
            }

        }
        fragment.show(supportFragmentManager,"dialog_caht")

    }

    /**
     * This increment pairs with the decrement at the start of the pick callback. That callback
     * also runs on cancel with a null uri, so the count always returns.
     */
    private fun openVideoPicker() {App.instance.pickerOpenCount++
        pickVideoLauncher.launch(arrayOf<String>("video/*"))
    }

    private fun openImagePicker() {App.instance.pickerOpenCount++
        pickImageLauncher.launch(arrayOf<String>("image/*"))
    }


    private fun onProfileTabClick(v: View?) {
        showProfile()
    }

    private fun onChatTabClick(v: View?) {
        showChat()
    }

    private fun onLikeClick(v: View?) {
        Log.e("UserInfoActivityTAG", "\u5f53\u524d\u70b9\u8d5e\u7684\u673a\u5668\u4ebaid: " + userBase!!.id.toString())
        // For "root", RootLike is called with the id extra in both directions. Other types use
        // LikeUser or NoLikeUser with userBase.id and target "user".
        if (type == "root") {
            if (userBase!!.isLiked) {
                // The request runs on a new thread. The button and isLiked change only on Succeed,
                // on the UI thread, so a failed request leaves them as they were.
                Thread(Runnable {
                    RegisterExample().RootLike(
                        id.toString(),
                        token,
                        object :
                            ReportUserActivityVideoLister {
                            override fun Succeed(result: String?) {
                                Log.e("CollectedUser", "\u8bbe\u7f6e\u673a\u5668\u4eba\u4e3a\u4e0d\u559c\u6b22: ")
                                this@ChatActivity.runOnUiThread(
                                    Runnable {
                                        binding.likeButton!!.setBackgroundResource(R.mipmap.ic_not_liked)
                                        binding.likeButton!!.setText("LIKE")
                                        userBase!!.isLiked = false
                                    }
                                )
                            }

                            override fun Err(e: String?) {
                                Log.e("CollectedUser", "Err\u56de\u8c03: " + e)
                            }
                        })
                }).start()
            } else {
                Thread(Runnable {
                    RegisterExample().RootLike(
                        id.toString(),
                        token,
                        object :
                            ReportUserActivityVideoLister {
                            override fun Succeed(result: String?) {
                                Log.e("CollectedUser", "\u8bbe\u7f6e\u673a\u5668\u4eba\u4e3a\u559c\u6b22: ")
                                this@ChatActivity.runOnUiThread(
                                    Runnable {
                                        binding.likeButton!!.setBackgroundResource(R.mipmap.ic_beilike)
                                        binding.likeButton!!.setText("LIKED")
                                        userBase!!.isLiked = true
                                    }
                                )
                            }

                            override fun Err(e: String?) {
                                Log.e("CollectedUser", "Err\u56de\u8c03: " + e)
                            }
                        })
                }).start()
            }
        } else {
            if (userBase!!.isLiked) {
                Thread(Runnable {
                    RegisterExample().NoLikeUser(
                        userBase!!.id.toString(), "user",
                        token,
                        object :
                            ReportUserActivityVideoLister {
                            override fun Succeed(result: String?) {
                                Log.e("CollectedUser", "\u8bbe\u7f6e\u4e3a\u4e0d\u559c\u6b22: ")
                                this@ChatActivity.runOnUiThread(
                                    Runnable {
                                        binding.likeButton!!.setBackgroundResource(R.mipmap.ic_not_liked)
                                        binding.likeButton!!.setText("LIKE")
                                        userBase!!.isLiked = false
                                    }
                                )
                            }

                            override fun Err(e: String?) {
                                Log.e("CollectedUser", "Err\u56de\u8c03: " + e)
                            }
                        })
                }).start()
            } else {
                Thread(Runnable {
                    RegisterExample().LikeUser(
                        userBase!!.id.toString(), "user",
                        token,
                        object :
                            ReportUserActivityVideoLister {
                            override fun Succeed(result: String?) {
                                Log.e("CollectedUser", "\u8bbe\u7f6e\u4e3a\u559c\u6b22: ")
                                this@ChatActivity.runOnUiThread(
                                    Runnable {
                                        binding.likeButton!!.setBackgroundResource(R.mipmap.ic_beilike)
                                        binding.likeButton!!.setText("LIKED")
                                        userBase!!.isLiked = true
                                    }
                                )
                            }

                            override fun Err(e: String?) {
                                Log.e("CollectedUser", "Err\u56de\u8c03: " + e)
                            }
                        })
                }).start()
            }
        }
    }

    /**
     * MediaRecorder setters must run in this order (source, format, file, encoder, prepare,
     * start); any other order throws IllegalStateException.
     */
    private fun startRecording() {
        try {
            audioFilePath = generateTemporaryAudioPath()

            mediaRecorder = MediaRecorder()
            mediaRecorder!!.setAudioSource(MediaRecorder.AudioSource.MIC)
            // THREE_GPP with AMR_NB matches the .3gp name from generateTemporaryAudioPath.
            mediaRecorder!!.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP)
            mediaRecorder!!.setOutputFile(audioFilePath)
            mediaRecorder!!.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB)
            mediaRecorder!!.prepare()
            mediaRecorder!!.start()

            startUpdatingWave()

            Log.d("TAGRecording", "TAGRecording started")
        } catch (e: Exception) {
            // Any failure, including a null external cache dir, only shows a toast.
            e.printStackTrace()
            Toast.makeText(
                this@ChatActivity,
                "Failed to start recording",
                Toast.LENGTH_SHORT
            ).show()
        }
    }

    private fun stopRecording() {
        try {
            if (mediaRecorder != null) {
                // stop() throws when nothing valid was recorded; the catch absorbs it.
                mediaRecorder!!.stop()
                mediaRecorder!!.release()
                mediaRecorder = null

                stopUpdatingWave()

                Log.d(
                    "TAGRecording",
                    "TAGRecording stopped, file saved at: " + audioFilePath
                )
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun cancelRecording() {
        try {
            // The wave is stopped first so it ends even when there is no recorder.
            stopUpdatingWave()

            if (mediaRecorder != null) {
                // stop() throws when almost nothing was recorded; the recorder is released anyway.
                try {
                    mediaRecorder!!.stop()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                mediaRecorder!!.release()
                mediaRecorder = null
            }

            if (audioFilePath != null) {
                val file = File(audioFilePath)
                if (file.exists()) {
                    file.delete()
                }
                Log.d("TAGRecording", "TAGRecording cancelled and file deleted")
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun showBtnSend() {
        // The button starts one button width to the right and transparent, then slides to 0 and
        // fades in over 300 ms. If it has not been laid out yet, its width is 0 and it only fades.
        binding.sendButton.setTranslationX(binding.sendButton.getWidth().toFloat())
        binding.sendButton.setAlpha(0f)
        binding.sendButton.setVisibility(View.VISIBLE)
        binding.attachButton.setVisibility(View.GONE)
        binding.sendButton.animate()
            .translationX(0f) // slide in
            .alpha(1f)
            .setDuration(300)
            .start()
    }

    private fun hideBtnSend() {
        // The attach button returns at once, while the send button leaves over 300 ms.
        binding.attachButton!!.setVisibility(View.VISIBLE)
        val animator = binding.sendButton!!.animate()
            .translationX(binding.sendButton!!.getWidth().toFloat()) // slide out
            .alpha(0f) // fade out
            .setDuration(300)
            .withEndAction(Runnable { binding.sendButton!!.setVisibility(View.GONE) })
        animator.start()
    }

    /**
     * Clears the current focus and hides the soft keyboard.
     */
    private fun hideKeyboardAndClearFocus() {
        val view: View? = getCurrentFocus()
        if (view != null) {
            view.clearFocus()

            val imm =
                getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager?
            if (imm != null && imm.isActive(view)) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0)
                Log.d("Keyboard", "\u952e\u76d8\u5df2\u5173\u95ed")
            } else {
                Log.d("Keyboard", "\u952e\u76d8\u672a\u6253\u5f00\uff0c\u65e0\u9700\u5904\u7406")
            }
        } else {
            Log.d("Keyboard", "\u65e0\u7126\u70b9\uff0c\u65e0\u9700\u5904\u7406")
        }
    }

    /**
     * Builds a temporary path for the audio recording.
     */
    private fun generateTemporaryAudioPath(): String? {
        // getExternalCacheDir returns null when external storage is unavailable, and the !! then
        // throws inside startRecording's try. The name is record_<currentTimeMillis>.3gp.
        return getExternalCacheDir()!!
            .getAbsolutePath() + "/record_" + System.currentTimeMillis() + ".3gp"
    }

    /**
     * Shows and starts the recording wave animation.
     */
    private fun startUpdatingWave() {
        binding.waveAnimation.setVisibility(View.VISIBLE)

        binding.waveAnimation.setSpeed(1.5f)
        binding.waveAnimation.setRepeatCount(LottieDrawable.INFINITE) // repeat forever
        binding.waveAnimation.playAnimation()
    }

    /**
     * Stops and hides the recording wave animation.
     */
    private fun stopUpdatingWave() {
        binding.waveAnimation.setVisibility(View.INVISIBLE)
        binding.waveAnimation.cancelAnimation()

        binding.waveAnimation.setProgress(0f)
    }

    private fun showProfile() {
        binding.profileIndicator!!.setVisibility(View.VISIBLE)
        binding.chatIndicator!!.setVisibility(View.GONE)
        binding.profileTabText!!.setTextColor(Color.parseColor("#272052"))
        binding.chatTabText!!.setTextColor(Color.parseColor("#4B4B4B"))
        binding.profileLayout!!.setVisibility(View.VISIBLE)
        binding.chatLayout!!.setVisibility(View.GONE)
    }

    private fun onChatButtonClick(v: View?) {
        binding.chatIndicator!!.setVisibility(View.VISIBLE)
        binding.profileIndicator!!.setVisibility(View.GONE)
        binding.chatTabText!!.setTextColor(Color.parseColor("#272052"))
        binding.profileTabText!!.setTextColor(Color.parseColor("#4B4B4B"))
        binding.chatLayout!!.setVisibility(View.VISIBLE)
        binding.profileLayout!!.setVisibility(View.GONE)
    }

    private fun showChat() {
        binding.chatIndicator!!.setVisibility(View.VISIBLE)
        binding.profileIndicator!!.setVisibility(View.GONE)
        binding.chatTabText!!.setTextColor(Color.parseColor("#272052"))
        binding.profileTabText!!.setTextColor(Color.parseColor("#4B4B4B"))
        binding.chatLayout!!.setVisibility(View.VISIBLE)
        binding.profileLayout!!.setVisibility(View.GONE)
    }

    private fun onVideoPickerClick(v: View?) {
        openVideoPicker()
    }

    /**
     * Returns true if a message with the same id is already in emMessageList.
     */
    private fun containsMessage(newMessage: EMMessage): Boolean {
        // This is a linear scan by msg id, so each check costs the length of the list.
        for (message in emMessageList) {
            if (message.getMsgId() == newMessage.getMsgId()) {
                return true
            }
        }
        return false
    }

    private val pickVideoLauncher: ActivityResultLauncher<Array<String>> =
        registerForActivityResult(OpenDocumentContract()) { uri: Uri? ->
            App.instance.pickerOpenCount--
            if (uri != null) {
                // 10 * 1024 * 1024 = 10,485,760 bytes. A provider that cannot tell the size
                // reports -1, which passes this check.
                val MAX_VIDEO_SIZE_BYTES = 10 * 1024 * 1024
                // This keeps access to the URI beyond this result. The picker intent from
                // OpenDocumentContract asks for the persistable grant this needs. Only reading is
                // kept: the file is only read, and a provider may grant no write access.
                contentResolver.takePersistableUriPermission(
                    uri,
                    Intent.FLAG_GRANT_READ_URI_PERMISSION
                )
                val statSize: Long
                // The size is read before any copy, so an oversized file is rejected without its
                // content being read.
                try {
                    statSize = contentResolver.openFileDescriptor(
                        uri,
                        "r"
                    )!!.use { pfd -> pfd.statSize }
                } catch (e: IOException) {
                    e.printStackTrace()
                    Toast.makeText(this, "The video file cannot be read", Toast.LENGTH_SHORT).show()
                    return@registerForActivityResult
                } catch (e: SecurityException) {
                    e.printStackTrace()
                    Toast.makeText(this, "The video file cannot be read", Toast.LENGTH_SHORT).show()
                    return@registerForActivityResult
                }
                if (statSize > MAX_VIDEO_SIZE_BYTES) {
                    Toast.makeText(this, "The video size cannot exceed 10MB", Toast.LENGTH_SHORT).show()
                    return@registerForActivityResult
                }
                try {
                    handlePickedVideo(uri)
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }
        }

    private val pickImageLauncher: ActivityResultLauncher<Array<String>> =
        registerForActivityResult(
            OpenDocumentContract()
        ) { uri: Uri? ->
            App.instance.pickerOpenCount--
            if (uri != null) {
                contentResolver.takePersistableUriPermission(
                    uri,
                    Intent.FLAG_GRANT_READ_URI_PERMISSION
                )
                handlePickedImage(uri)
            }
        }

    private fun loadGifts(list: MutableList<GiftItem?>?) {
        binding.giftRecyclerView!!.setAdapter(GiftsAdapter(list, object :
            ClickTheGiftLister {
            override fun click(item: GiftItem) {
                // For "user", the user id goes in the id argument and rootId is 0; for any other
                // type it is the reverse.
                if (type == "user") {
                    sendGift(item, userBase!!.id!!, 0, token)
                } else {
                    sendGift(item, 0, userBase!!.id!!, token)
                }
            }

        }))
        binding.giftRecyclerView!!.setLayoutManager(GridLayoutManager(this, 5))
    }

    private fun sendGift(item: GiftItem, id: Int, rootId: Int, token: String?) {
        RegisterExample().sendGift(
            item.id,
            id,
            rootId,
            token,
            object :
                sendGiftToUserLiter {
                override fun onLoaded(result: String?) {
                    // The gift message is sent only after the server accepts the gift; onError
                    // sends nothing.
                    EventBus.getDefault().post(UpdateUser())
                    sendGiftMessage(item.imageUrl, item.name, userBase!!.hx_username)
                }

                override fun onError(e: String?) {
                }
            })
    }

    private fun init(userBase: UserBase, myUserBase: UserBase) {// the other user and the signed-in user, for sent and received messages
        // Lists are joined with ".", so ["a", "b"] shows as "a.b". Null or empty lists leave the
        // view text as it was.
        if (userBase.i_am_into != null && !userBase.i_am_into.isEmpty()) {
            binding.intoText!!.setText(TextUtils.join(".", userBase.i_am_into))
        }

        if (userBase.i_am_open_to != null && !userBase.i_am_open_to.isEmpty()) {
            binding.openToText!!.setText(TextUtils.join(".", userBase.i_am_open_to))
        }

        // This runs each time userInfo emits, because init is called from that observer.
        checkAndRequestMediaPermissions()

        messageAdapter = MessageAdapter(emMessageList, userBase, myUserBase)
        binding.messageRecyclerView.setAdapter(messageAdapter)

        val layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        binding.messageRecyclerView.setLayoutManager(layoutManager)


        binding.recordButton.setRecordView(binding.recordView)

        binding.recordView.setShimmerEffectEnabled(true)
        binding.recordView.setSoundEnabled(false)
        binding.recordView.setOnRecordListener(object : OnRecordListener {

            override fun onStart() {
                Log.d("RecordView", "\u5f00\u59cb\u5f55\u97f3")
                binding.recordingLayout.setVisibility(View.VISIBLE)
                startRecording()
            }


            override fun onCancel() {
                Log.d("RecordView", "\u5df2\u53d6\u6d88\u5f55\u97f3\u5e76\u5220\u9664\u5f55\u97f3\u6587\u4ef6")
                cancelRecording()
            }

            override fun onFinish(recordTime: Long, limitReached: Boolean) {
                // limitReached is true when the maximum recording length was hit
                if (limitReached) {
                    Log.d("RecordView", "\u8fbe\u5230\u6700\u5927\u5f55\u97f3\u65f6\u957f\uff0c\u81ea\u52a8\u7ed3\u675f\u5f55\u97f3\uff0c\u65f6\u957f\uff1a" + recordTime + " \u6beb\u79d2")
                } else {
                    Log.d("RecordView", "\u5f55\u97f3\u5b8c\u6210\uff0c\u65f6\u957f\uff1a" + recordTime + " \u6beb\u79d2")
                }
                // The recorder is stopped before sending so the file is complete when it is handed
                // to the message.
                stopRecording()
                // Integer division rounds down: 1999 ms gives 1 second and 2999 ms gives 2.
                val lengthInSeconds = (recordTime / 1000).toInt()
                binding.recordingLayout.setVisibility(View.GONE)
                SendVoiceMessage(
                    audioFilePath,
                    lengthInSeconds,
                    this@ChatActivity.userBase!!.hx_username
                )
            }

            override fun onLessThanSecond() {
                Log.d("RecordView", "\u5f55\u97f3\u65f6\u95f4\u4e0d\u8db3\u4e00\u79d2\uff0c\u5df2\u53d6\u6d88\u5f55\u97f3")
                Toast.makeText(this@ChatActivity, "The recording time is too short", Toast.LENGTH_SHORT)
                    .show()
                binding.recordingLayout.setVisibility(View.GONE)
                // Recordings under a second are deleted and never sent.
                cancelRecording()
            }

            fun onLock() {
                Log.d("RecordView", "\u5df2\u9501\u5b9a\u5f55\u97f3\uff0c\u7ee7\u7eed\u5728\u9501\u5b9a\u6a21\u5f0f\u4e0b\u5f55\u5236")
            }
        })

        binding.voiceToggleButton.setOnClickListener { onVoiceToggleClick(it) }

        binding.messageInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable) {
                // Any character, even a space, enables sending.
                if (s.length > 0) {
                    // isSendButtonVisible keeps the animation from restarting on every keystroke,
                    // so only changes between empty and non-empty animate.
                    if (!isSendButtonVisible) {
                        showBtnSend()
                        isSendButtonVisible = true
                    }
                    binding.sendButton.setBackgroundResource(R.drawable.send_button_enabled)
                    binding.sendButton.setEnabled(true)
                } else {
                    if (isSendButtonVisible) {
                        hideBtnSend()
                        isSendButtonVisible = false
                    }
                    binding.sendButton.setBackgroundResource(R.drawable.send_button_disabled)
                    binding.sendButton.setEnabled(false)
                }
            }
        })

        binding.messageInput.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                Log.d("EditText", "EditText \u83b7\u5f97\u7126\u70b9\uff08\u88ab\u70b9\u51fb\uff09")
                isAttachPanelOpen = false
                binding.attachLayout.setVisibility(View.GONE)
                binding.giftLayout.setVisibility(View.GONE)
            } else {
                Log.d("EditText", "EditText \u5931\u53bb\u7126\u70b9")
            }
        }

        binding.messageInput.setOnClickListener { onEditTextClick(it) }
        binding.attachButton.setOnClickListener { onAttachClick(it) }
        binding.imageButton.setOnClickListener { onImagePickerClick(it) }
        binding.videoButton.setOnClickListener { onVideoPickerClick(it) }
        binding.chatTab.setOnClickListener { onChatTabClick(it) }
        binding.profileTab.setOnClickListener { onProfileTabClick(it) }


        // Only the first profile picture is shown.
        if (!userBase.profilePictures.isEmpty()) {
            Glide.with(binding.root)
                .load(userBase.profilePictures[0])
                .into(binding.avatarImage)
        }
        binding.titleText.setText(userBase.username)
        binding.usernameText.setText(userBase.username)
        if (userBase.isOnline ) {
            binding.usernameText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ic_online, 0)
        } else{
            binding.usernameText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
        }
        var iAm=""
        if (userBase.iAm != null && !userBase.iAm.isEmpty()) {
            iAm = TextUtils.join(".", userBase.iAm)
        }
        // For example "Ann,25,a.b". With no iAm entries the text ends in a comma: "Ann,25,".
        binding.infoText.setText(userBase.username+","+userBase.age+","+iAm)
        // city / province
        val city = userBase.city
        val province = userBase.province
        // This shows "City, Province" when both are set, otherwise whichever one is set, else
        // empty.
        if (!TextUtils.isEmpty(city) && !TextUtils.isEmpty(province)) {
            binding.locationText.text = "$city, $province"
        } else if (!TextUtils.isEmpty(city)) {
            binding.locationText.setText(city)
        } else if (!TextUtils.isEmpty(province)) {
            binding.locationText.setText(province)
        } else {
            binding.locationText.setText("")
        }

        // bio
        val bio = userBase.bio
        if (!TextUtils.isEmpty(bio)) {
            binding.bioText.text = bio
        } else {
            binding.bioText.text = ""
        }
        binding.chatButton.setOnClickListener { onChatButtonClick(it) }
        if (userBase.isLiked){
            binding.likeButton.setBackgroundResource(R.mipmap.ic_beilike)
            binding.likeButton.setText("LIKED")
        } else {
            binding.likeButton.setBackgroundResource(R.mipmap.ic_not_liked)
            binding.likeButton.setText("LIKE")
        }
        binding.likeButton.setOnClickListener { onLikeClick(it) }

        binding.giftButton.setOnClickListener { onShowPanelClick(it) }
    }

    private fun getGiftList(token: String?) {
        RegisterExample().giftList(token, object :
            OnGiftListLoadedListener {
            override fun onLoaded(gifts: MutableList<GiftItem?>) {
                // Errors are ignored, so the gift panel keeps whatever was last loaded.
                loadGifts(gifts)
            }

            override fun onError(msg: String?) {
            }
        })
    }

    fun LoadHistory() {
        val type = EMConversation.EMConversationType.Chat
        val emFetchMessageOption = EMFetchMessageOption()
        emFetchMessageOption.setIsSave(true)
        val conversation =
            EMClient.getInstance()
                .chatManager()
                .getConversation(userBase!!.hx_username)
        if (conversation != null) {
            conversation.markAllMessagesAsRead()
            Log.e("TAGEMConversation", "List: " + conversation.unreadMsgCount)
            // This replaces the current list rather than merging into it: up to 1000 messages from
            // the local store become emMessageList. A message added to the old list before this
            // point is no longer in emMessageList.
            emMessageList = conversation.loadMoreMsgFromDB("", 1000)
            // Server history is then paged in 40s into that same list. Ids already present are
            // skipped.
            doAsyncFetchHistoryMessages(
                userBase!!.hx_username, type, 40, "", emFetchMessageOption,
                emMessageList
            )
        }
    }

    private fun doAsyncFetchHistoryMessages(
        to: String,
        type: EMConversation.EMConversationType?,
        count: Int,
        startMsgId: String,
        option: EMFetchMessageOption?,
        tempList: MutableList<EMMessage>
    ) {
        EMClient.getInstance().chatManager().asyncFetchHistoryMessages(
            to, type, count, startMsgId,
            option, object : EMValueCallBack<EMCursorResult<EMMessage>> {
                override fun onSuccess(cursorResult: EMCursorResult<EMMessage>?) {
                    // The SDK calls back on its own thread; the list is changed on the UI
                    // thread, where Update sorts it.
                    runOnUiThread {
                        if (cursorResult != null) {
                            val messages = cursorResult.data
                            Log.e(TAG, "onSuccess: " + messages.toString())
                            if (!messages.isEmpty()) {
                                for (message in messages) {
                                    // containsMessage checks emMessageList, which is tempList when
                                    // paging starts from LoadHistory(), so a message found both locally and
                                    // on the server is added once.
                                    if (!containsMessage(message)) {
                                        tempList.add(message)
                                    }
                                }
                            }
                            val nextCursor = cursorResult.cursor
                            // keep fetching while there is another page
                            if (!TextUtils.isEmpty(nextCursor)) {
                                doAsyncFetchHistoryMessages(
                                    to, type, count, nextCursor,
                                    option, tempList
                                )
                            }
                            // The list refreshes after every page, including the last one, whose
                            // cursor is empty.
                            Update()
                        }
                    }
                }

                // An error ends the paging silently. Messages from earlier pages stay.
                override fun onError(error: Int, errorMsg: String?) {
                }
            })
    }

    private fun sortMessages() {
        // Collections.sort is stable, so messages with equal msgTime keep the order in which they
        // were added.
        Collections.sort(emMessageList, object : Comparator<EMMessage> {
            override fun compare(o1: EMMessage, o2: EMMessage): Int {
                return java.lang.Long.compare(o1.getMsgTime(), o2.getMsgTime()) // oldest first
            }
        })
    }

    fun Update() {
        runOnUiThread(Runnable {
            // Messages are appended in arrival order from several sources: the local store, server
            // pages, the listener and own sends. The whole list is therefore re-sorted on each
            // refresh.
            sortMessages()
            val size = emMessageList.size
            // A scroll happens only when the list grew since the last refresh. Going from 10 to 12
            // messages scrolls to index 11; a refresh at the same size keeps the position. An
            // empty list never counts as new.
            val hasNewMessages = size > lastMsgCount
            lastMsgCount = size
            val adapter = messageAdapter!!
            // init built the adapter on the list that existed then, and LoadHistory() later replaces
            // emMessageList with a new list, so the adapter is pointed at the current list on
            // every refresh.
            adapter.messages = emMessageList
            adapter.notifyDataSetChanged()
            if (hasNewMessages) {
                // scroll to the newest message after the list has been laid out
                binding.messageRecyclerView.post(Runnable {
                    binding.messageRecyclerView.scrollToPosition(size - 1)
                    messageAdapter!!.notifyDataSetChanged()
                })
            }
        })
    }

    private fun blockUserOrRoot() {


        // The same type split as the like and gift calls applies: "user" blocks through
        // BlockUserActivityVideo, any other type through BlockRoot. Errors show nothing.
        if (type == "user") {
            RegisterExample().BlockUserActivityVideo(
                userBase!!.id.toString(),
                "user",
                token,
                object : ReportUserActivityVideoLister {
                    override fun Succeed(msg: String?) {
                        this@ChatActivity.runOnUiThread(Runnable {
                            // After a block, the conversation is removed from the server, and the
                            // activity stays open.
                            deleteConversation()
                            Toast.makeText(
                                this@ChatActivity,
                                "The block was successful!",
                                Toast.LENGTH_SHORT
                            ).show()
                        })
                    }

                    override fun Err(msg: String?) {
                    }
                })

        } else {
            RegisterExample().BlockRoot(
                userBase!!.id.toString(), token,
                object : ReportUserActivityVideoLister {
                    override fun Succeed(msg: String?) {
                        this@ChatActivity.runOnUiThread(Runnable {
                            deleteConversation()
                            Toast.makeText(
                                this@ChatActivity,
                                "The block was successful!",
                                Toast.LENGTH_SHORT
                            ).show()
                        })
                    }

                    override fun Err(msg: String?) {
                    }
                })
        }
    }

    private fun deleteConversation(){
        EMClient.getInstance().chatManager()
            .deleteConversationFromServer(userBase!!.hx_username,EMConversation.EMConversationType.Chat,true,
                object : EMCallBack{
                    override fun onSuccess() {
                        // FlushedHome is posted only on success; errors are ignored.
                        EventBus.getDefault().post(FlushedHome())
                        Log.d("UserInfoActivityTAG", "onSuccess: \u5220\u9664\u6210\u529f")
                    }
                    override fun onError(code: Int, error: String) {
                    }
                })
    }

    private fun sendNotif(token: String?, content: String) {
        // This notifies the other user by id. Both outcomes are only logged, so a failed
        // notification never blocks a send.
        RegisterExample().SendNotif(
            userBase!!.id.toString(),
            token, content, object : PostTheVideoLister {
                override fun PostVideo(result: String?) {
                    Log.e(TAG, "PostVideo: \u53d1\u9001\u6210\u529f")
                }

                override fun Err(error: String) {
                    Log.e(TAG, "PostVideo: \u53d1\u9001\u6210\u529f" + error)
                }
            })
    }

    private fun sendLocationMessage(
        latitude: Double,
        longitude: Double,
        address: String?,
        toUsername: String
    ) {
        val locationMessage =
            EMMessage.createLocationSendMessage(latitude, longitude, address, toUsername)
        EMClient.getInstance().chatManager().sendMessage(locationMessage)
        emMessageList.add(locationMessage)
        Update()
        sendNotif(token, "You received a location message.")
    }

    private fun sendGiftMessage(imageUrl: String?, name: String?, toUsername: String) {
        val giftMessage = EMMessage.createSendMessage(EMMessage.Type.CUSTOM)
        // "gift" is the custom event name. The params carry imageUrl, name and count, all as
        // strings, and count is always "1".
        val customBody = EMCustomMessageBody("gift")
        val params: MutableMap<String?, String?> = HashMap<String?, String?>()
        params.put("imageUrl", imageUrl)
        params.put("name", name)
        params.put("count", "1")
        customBody.setParams(params)
        giftMessage.addBody(customBody)

        // receiver and chat type
        giftMessage.setTo(toUsername)
        giftMessage.setChatType(EMMessage.ChatType.Chat)

        EMClient.getInstance().chatManager().sendMessage(giftMessage)
        emMessageList.add(giftMessage)

        Update()
        sendNotif(token, "You received a gift.")
    }

    private fun handlePickedVideo(uri: Uri) {
        sendVideoMessage(
            uri, userBase!!.hx_username
        )
    }

    private fun handlePickedImage(uri: Uri) {
        SendImageMessage(
            uri.toString(),
            true,
            userBase!!.hx_username
        )
    }

    /**
     * Document picker that asks for read, write and persistable access to the picked file.
     */
    inner class OpenDocumentContract : ActivityResultContracts.OpenDocument() {
        /**
         * Read, write and persistable grant flags are added so that takePersistableUriPermission
         * in the pick callbacks has a grant to keep.
         */
        public override fun createIntent(context: Context, input: Array<String>): Intent {
            val i = super.createIntent(context, input)
            i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION or Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION)
            return i
        }
    }
}
