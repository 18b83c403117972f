/*
 * Plays 360-degree video by rendering the inherited MediaPlayer through MDVRLibrary on the
 * layout's GLSurfaceView, and overlays tappable hotspots. addSurfaceCallback builds the library,
 * creates and starts a player if none exists, and feeds video size changes to the library's
 * texture. The library hands back a Surface that is then attached to the player. loadVideo asks
 * the presenter for hotspots before loading, and each addHotspot call adds one plugin whose tap
 * opens the card's text as a URL. Touches, orientation changes, pause, resume and destroy are
 * passed on to the library.
 */
package com.tellalin.sdk.userinterface.view.card;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.widget.Toast;

import com.tellalin.md360director.vrlib.MD360Director;
import com.tellalin.md360director.vrlib.MD360DirectorFactory;
import com.tellalin.md360director.vrlib.MDVRLibrary;
import com.tellalin.md360director.vrlib.model.MDHotspotBuilder;
import com.tellalin.md360director.vrlib.model.MDPosition;
import com.tellalin.md360director.vrlib.model.MDRay;
import com.tellalin.md360director.vrlib.plugins.IMDHotspot;
import com.tellalin.md360director.vrlib.plugins.MDHotspotPlugin;
import com.tellalin.md360director.vrlib.texture.MD360BitmapTexture;
import com.tellalin.sdk.debugging.Logger;
import com.tellalin.sdk.userinterface.card.ImageCardData;

import java.io.IOException;

/**
 * Video fragment that plays 360 degree video and shows clickable hotspots.
 */
public class Video360Fragment extends VideoFragment {
	private MDVRLibrary mdvrLibrary;
	private MediaMetadataRetriever metadataRetriever;

	@Override
	protected void onVideoTouch(MotionEvent event) {
		// Touches go to the library, which handles them in its motion-with-touch interactive mode.
		mdvrLibrary.forceTouchEvent(event);
	}

	@Override
	public void addHotspot(ImageCardData cardButtonInfo) {
		double positionX = cardButtonInfo.getPositionX();
		double positionY = cardButtonInfo.getPositionY();
		double width = cardButtonInfo.getWidth();
		double height = cardButtonInfo.getHeight();

		final String text = cardButtonInfo.getText();
		final Bitmap image = cardButtonInfo.getImage();
		MDPosition position = MDPosition.newInstance();
		position.setPixelX(positionX).setPixelY(positionY).calculateLookAt(width, height);
		MDHotspotBuilder builder = MDHotspotBuilder.create()
				.size(4f, 4f)
				.provider(new MDVRLibrary.IBitmapProvider() {
					@Override
					public void onProvideBitmap(
							MD360BitmapTexture.Callback callback) {
						callback.texture(image);
					}
				}).position(position).listenClick(new MDVRLibrary.ITouchPickListener() {
					@Override
					public void onHotspotHit(IMDHotspot hitHotspot, MDRay ray) {
						// The card text must be non-null when the hotspot is tapped, since trim()
						// is called on it; surrounding whitespace is removed before the URL is
						// opened.
						presenter.openClickUrl(text.trim());
					}
				});

		MDHotspotPlugin plugin = new MDHotspotPlugin(builder);
		mdvrLibrary.addPlugin(plugin);
	}

	@Override
	public void addSurfaceCallback() {
		metadataRetriever = new MediaMetadataRetriever();
		// The library may be built before the player exists; its surface callback reads the player
		// field only when the surface becomes ready.
		mdvrLibrary = createVrLibrary();
		// An already attached player is reused; only a newly created one gets listeners and a
		// playback start.
		if (player == null) {
			player = new MediaPlayer();
			setupListeners();
			presenter.startPlayback();
		}
		if (mdvrLibrary != null) {
			player.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
				@Override
				public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
					mdvrLibrary.onTextureResize(width, height);
				}
			});
		}
	}

	/**
	 * calls notifyPlayerChanged when we create and assign a new mediaplayer to
	 * draw on its surface
	 * 
	 * @param player
	 */
	@Override
	public void attachPlayer(MediaPlayer player) {
		// mdvrLibrary is still null if this runs before addSurfaceCallback, and the notification
		// is then skipped.
		super.attachPlayer(player);
		if (mdvrLibrary != null) {
			mdvrLibrary.notifyPlayerChanged();
		}
	}

	@Override
	public void loadVideo(Uri uri) throws IOException {
		presenter.loadHotspots();
		super.loadVideo(uri);
	}

	private MDVRLibrary createVrLibrary() {
		// Uses the normal display mode and motion-plus-touch control; the layout's video view must
		// be a GLSurfaceView or the final cast throws.
		return MDVRLibrary.with(getActivity())
				.displayMode(MDVRLibrary.DISPLAY_MODE_NORMAL)
				.interactiveMode(MDVRLibrary.INTERACTIVE_MODE_MOTION_WITH_TOUCH)
				.asVideo(new MDVRLibrary.IOnSurfaceReadyCallback() {

					@Override
					public void onSurfaceReady(Surface surface) {
						player.setSurface(surface);
					}

				}).ifNotSupport(new MDVRLibrary.INotSupportCallback() {

					@Override
					public void onNotSupport(int mode) {
						// Names the unsupported mode in a short toast; motion mode gets its own
						// label.
						String tip = mode == MDVRLibrary.INTERACTIVE_MODE_MOTION ? "onNotSupport:MOTION"
								: "onNotSupport:" + mode;
						Toast.makeText(getActivity(),
								tip, Toast.LENGTH_SHORT).show();
					}
				}).directorFactory(new MD360DirectorFactory() {

					@Override
					public MD360Director createDirector(int index) {
						// Every screen index gets a director with default settings.
						return MD360Director.builder().build();
					}
				}).build((GLSurfaceView) layout.getTellalinVideoView());
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (mdvrLibrary != null) {
			mdvrLibrary.onOrientationChanged(getActivity());
		}
	}

	@Override
	public void onDestroy() {
		if (mdvrLibrary != null) {
			mdvrLibrary.onDestroy();
		}
		if (metadataRetriever != null) {
			try {
				// A failure to release is only logged, and super.onDestroy still runs afterwards.
				metadataRetriever.release();
			} catch (IOException e) {
				Logger.printStackTrace(e);
			}
		}
		super.onDestroy();
	}

	@Override
	public void onPause() {
		if (getActivity() != null) {
			if (mdvrLibrary != null) {
				// The library is paused before the fragment's own pause, and in onResume it is
				// resumed before super.
				mdvrLibrary.onPause(getActivity());
			}
			super.onPause();
		}
	}

	@Override
	public void onResume() {
		if (getActivity() != null) {
			// The 360 icon is made visible again on every resume.
			layout.getImgIcon360().setVisibility(View.VISIBLE);
			if (mdvrLibrary != null) {
				mdvrLibrary.onResume(getActivity());
			}
			super.onResume();
		}
	}
}
