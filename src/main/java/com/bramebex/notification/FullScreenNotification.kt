/*
 * Shows a reminder alert as a full-screen activity that can appear over the lock screen and turn
 * the screen on. onCreate sets up the lock-screen behaviour and the binding, then setGui fills the
 * text and image from intent extras, starts the alert sound and wires the buttons. The screen
 * closes itself when the sound ends or the close button is tapped, is replaced by HomeScreen from
 * the more-info link, and ignores back presses.
 */
package com.bramebex.notification

import android.animation.ValueAnimator
import android.app.KeyguardManager
import android.content.Intent
import android.media.MediaPlayer
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.text.method.ScrollingMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import androidx.activity.OnBackPressedCallback
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.bramebex.R
import com.bramebex.activities.BaseActivity
import com.bramebex.activities.homescreen.HomeScreen
import com.bramebex.databinding.ActivityFullscreenNotificationBinding
import com.bramebex.utils.UiUtils

class FullScreenNotification : BaseActivity()
{
    private var binding: ActivityFullscreenNotificationBinding? = null
    private var mediaPlayer: MediaPlayer? = null

    /**
     * MediaPlayer.create returns null if the sound cannot be prepared. The safe calls then skip
     * playback, and the screen stays until the user closes it.
     */
    private fun startAlertSound() {
        mediaPlayer = MediaPlayer.create(this, R.raw.high_alert)
        mediaPlayer?.setOnCompletionListener {
            releaseMediaPlayer()
            // Finishing on completion ends the alert after a single play. finishAndRemoveTask also
            // drops the task from recents.
            finishAndRemoveTask()
        }
        mediaPlayer?.start()
    }

    private fun releaseMediaPlayer() {
        mediaPlayer?.release()
        mediaPlayer = null
    }

    private fun setGui() {
        binding?.titleText?.text = intent.getStringExtra("title")
        binding?.subTitleText?.text =
            UiUtils.toSpanned(intent.getStringExtra("sub_title"))
        binding?.subTitleText?.movementMethod = ScrollingMovementMethod()

        var imagePath = intent.getStringExtra("IMAGE_PATH")
        // Any non-empty IMAGE_PATH shows the image and hides the animation; otherwise the
        // animation loops forever.
        if (!TextUtils.isEmpty(imagePath) || (imagePath != null && imagePath.startsWith("https"))) {
            val ivImage = findViewById<ImageView>(R.id.ivImage)!!
            ivImage.visibility = View.VISIBLE
            binding?.animationView?.cancelAnimation()
            binding?.animationView?.visibility = View.GONE
            Glide.with(applicationContext)
                .load(imagePath)
                .apply(RequestOptions().transform(RoundedCorners(resources.getDimensionPixelSize(R.dimen.size_10))))
                .into(ivImage)
        } else
            binding?.animationView?.repeatCount = ValueAnimator.INFINITE

        // The close button only appears after a delay
        binding?.closeImage?.postDelayed({
            // The delayed runnable can fire after the user has already closed the screen, so it
            // touches the view only while the activity is alive.
            if (!isFinishing && !isDestroyed)
                binding?.closeImage?.visibility = View.VISIBLE
        }, 5000)

        binding?.closeImage?.setOnClickListener { view: View ->
            view.isClickable = false
            mFirebaseAnalytics.logEvent("ReminderNotificationScreenClosed", mAnalyticDataUtils.getAnalyticsBundle())
            finishAndRemoveTask()
        }
        startAlertSound()

        onBackPressedDispatcher.addCallback(
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    // Back press is ignored on this screen
                }
            })

        binding?.moreInfoText?.setOnClickListener { view: View ->
            view.isClickable = false
            mFirebaseAnalytics.logEvent("ReminderNotificationMoreInfoClicked", mAnalyticDataUtils.getAnalyticsBundle())
            // Carries over every extra of the launching intent. NEW_TASK with CLEAR_TASK empties
            // the current task, so this screen is removed and HomeScreen becomes its only
            // activity.
            val intent = Intent(this, HomeScreen::class.java)
                .putExtras(this.intent)
                .setFlags(
                    Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                )
            startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // From API 27 the activity methods replace the window flags used below.
        // requestDismissKeyguard asks the system to dismiss the lock screen, and if that screen is
        // secure the user must unlock it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            setShowWhenLocked(true)
            setTurnScreenOn(true)
            val keyguardManager = getSystemService(KEYGUARD_SERVICE) as KeyguardManager
            keyguardManager.requestDismissKeyguard(this, null)
        } else
            window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD or WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED or WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON)

        binding = ActivityFullscreenNotificationBinding.inflate(LayoutInflater.from(this))
        // The content view must be set before setGui, which reads the binding and calls
        // findViewById.
        setContentView(binding!!.root)

        setGui()
        mFirebaseAnalytics.logEvent("ReminderNotificationScreenShown", mAnalyticDataUtils.getAnalyticsBundle())
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the looping animation and frees the player if the screen is destroyed before the
        // sound ends.
        binding?.animationView?.cancelAnimation()
        releaseMediaPlayer()
    }
}
