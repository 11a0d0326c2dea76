/*
 * Starts PlaySoundService with type 1 and then type 2. Each run must play its asset clip, ignore
 * info notices and stop itself once the clip ends. The create listener collects player shadows in
 * creation order, so players.get(type - 1) is the player of that run. Every source is faked as a
 * 300 ms clip.
 */
package com.weldenia.batteryalarm;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlaySoundServiceTest extends AppTestBase {

	@Test
	public void playsLockForConnectAndUnlockForDisconnectThenStops() throws Exception {
		// An asset is told apart by its offset in the resource package.
		DataSource.setFileDescriptorTransform((fd, offset) -> "asset at " + offset);
		// Every source is 300 ms long with no preparation delay, so start() takes effect at once.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
		List<ShadowMediaPlayer> players = new ArrayList<>();
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		// Type 1 maps to lock.mp3 and type 2 to unlock.mp3.
		String[] clips = { "lock.mp3", "unlock.mp3" };
		for (int type = 1; type <= 2; type++) {
			PlaySoundService service = Robolectric.buildService(PlaySoundService.class,
					new Intent().putExtra("type", type)).create().startCommand(0, 1).get();
			ShadowMediaPlayer player = players.get(type - 1);
			// A matching offset shows the service opened exactly that asset.
			long offset = app.getAssets().openFd(clips[type - 1]).getStartOffset();
			assertEquals(DataSource.toDataSource("asset at " + offset), player.getDataSource());
			assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
			// A notice such as a metadata update leaves the clip playing.
			player.invokeInfoListener(MediaPlayer.MEDIA_INFO_METADATA_UPDATE, 0);
			assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
			// 400 ms passes the 300 ms clip end. The completion callback fires and the service
			// stops itself.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
			assertTrue(shadowOf(service).isStoppedBySelf());
		}
	}
}
