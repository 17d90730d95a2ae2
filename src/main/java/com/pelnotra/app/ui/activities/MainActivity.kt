/*
 * Hosts the bottom-navigation screens and a mini player card, and wires both to a shared library
 * view model. On creation it binds the layout, links the bottom bar to the nav host, then checks
 * the media and notification permissions for the running Android version. If all are granted it
 * connects to the music service at once; otherwise the permission launcher asks first and connects
 * only when every permission is granted. The view model's current item, playing state and progress
 * are observed into the card's binding, and the card's buttons call prev or next or open the
 * player screen.
 */
package com.pelnotra.app.ui.activities

import databinding.MainBinding
import viewmodel.LibraryViewModel
import android.Manifest
import android.content.ComponentName
import android.content.pm.PackageManager
import android.content.res.ColorStateList
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.media3.session.SessionToken
import androidx.navigation.findNavController
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.ui.setupWithNavController
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.pelnotra.app.R
import com.pelnotra.app.service.MusicService

class MainActivity : AppCompatActivity() {

    companion object {
        const val defaultIndex = 0
    }

    lateinit var binding: MainBinding

    val viewModel: LibraryViewModel by viewModels()

    /**
     * Registered as a field so the launcher exists before the activity starts; if any requested
     * permission is denied, only a toast is shown and no controller connection is made.
     */
    val permissionRequest = registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { perms ->
        if (perms.values.all { it }) initMediaController()
        else Toast.makeText(
            this,
            "Reader and audio and notification access required",
            Toast.LENGTH_LONG
        ).show()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = MainBinding.inflate(layoutInflater)
        setContentView(binding.root)

        val navController = (supportFragmentManager
            .findFragmentById(R.id.nav_host_fragment) as NavHostFragment).navController

        binding.bottomNavigation.setupWithNavController(navController)

        with(binding.bottomNavigation) {
            labelVisibilityMode = BottomNavigationView.LABEL_VISIBILITY_LABELED
            itemActiveIndicatorColor = ColorStateList.valueOf(getColor(R.color.theme_highlight))
        }

        // From API 33, audio access needs READ_MEDIA_AUDIO and notifications need a runtime grant;
        // older versions only ask for READ_EXTERNAL_STORAGE.
        val requiredPermissions: Array<String> = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            arrayOf(
                Manifest.permission.READ_MEDIA_AUDIO,
                Manifest.permission.POST_NOTIFICATIONS
            )
        }
        else {
            arrayOf(
                Manifest.permission.READ_EXTERNAL_STORAGE
            )
        }

        // Connect right away when everything is granted, otherwise ask for the missing permissions first
        if (requiredPermissions.all {
                ContextCompat.checkSelfPermission(this, it) == PackageManager.PERMISSION_GRANTED
        }) initMediaController() else permissionRequest.launch(requiredPermissions)

        binding.content.card.visibility = View.GONE

        viewModel.currentItem.observe(this) { item ->
            binding.content.currentTrack = item
            // With no current item, the refresh string resource id is passed to setPosition.
            if (item == null) viewModel.setPosition(R.string.refresh)
        }

        viewModel.playing.observe(this) { state ->
            binding.content.playing = state
        }

        viewModel.currentProgress.observe(this) { progress ->
            binding.content.progress = progress
        }

        // Selected state lets a long title scroll as a marquee
        binding.content.title.isSelected = true

        binding.content.previousButton.setOnClickListener {
            // prev returns false when it could not move, and the user gets a short toast.
            if (!viewModel.prev()) Toast.makeText(this, "Unable to prev", Toast.LENGTH_SHORT).show()
        }

        binding.content.nextButton.setOnClickListener {
            if (!viewModel.next()) Toast.makeText(this, "Unable to next", Toast.LENGTH_SHORT).show()
        }

        binding.content.card.setOnClickListener {
            findNavController(R.id.nav_host_fragment).navigate(R.id.playerFragment)
        }
    }

    fun initMediaController() {
        // The token points at the MusicService component, and playback updates are started only
        // after connect has been given it.
        val sessionToken = SessionToken(this, ComponentName(this, MusicService::class.java))
        viewModel.connect(sessionToken)
        viewModel.startPlaybackUpdates()
    }
}
