/*
 * Plays one short bundled sound per start: type 1 plays lock.mp3 and type 2 plays unlock.mp3,
 * which PowerConnectionReceiver sends on power connect and disconnect. Both start entry points go
 * through handleStart. The service stops itself once playback completes or fails.
 */
package com.weldenia.batteryalarm;

import android.app.Service;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.IBinder;

public class PlaySoundService extends Service
{

	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}

	@Override
	public void onStart(Intent intent, int startid)
	{
		handleStart(intent, startid);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startid)
	{
		handleStart(intent, startid);
		// If the process is killed, the same intent is delivered again, so the sound starts over.
		return START_REDELIVER_INTENT;
	}

	private void handleStart(Intent intent, int startid)
	{
		
		try
		{
			if (intent != null)
			{
				
				MediaPlayer player = new MediaPlayer();
				AssetFileDescriptor descriptor = null;
				// Any other type, or an intent without extras, throws below. The catch then stops
				// the service.
				if (intent.getExtras().getInt("type") == 1)
				{
					descriptor = getAssets().openFd("lock.mp3");
				}
				else if (intent.getExtras().getInt("type") == 2)
				{
					descriptor = getAssets().openFd("unlock.mp3");
				}
				player.setDataSource(descriptor.getFileDescriptor(),
						descriptor.getStartOffset(), descriptor.getLength());
				descriptor.close();

				player.prepare();
				player.setLooping(false);
				player.setOnErrorListener(errorListener);
				player.setOnCompletionListener(new OnCompletionListener()
				{

					@Override
					public void onCompletion(MediaPlayer player)
					{
						if (player != null) player.release();
						stopSelf();
					}
				});
				player.setOnInfoListener(infoListener);
				player.start();
			}
		}
		catch (Exception ce)
		{
			ce.printStackTrace();
			stopSelf();
		}
	}

	private MediaPlayer.OnErrorListener errorListener = new MediaPlayer.OnErrorListener()
			{
				public boolean onError(MediaPlayer mp, int what, int extra)
				{
					stopSelf();
					// Returning false makes MediaPlayer call the completion listener next, which
					// releases the player.
					return false;
				}
			};

	private MediaPlayer.OnInfoListener infoListener = new MediaPlayer.OnInfoListener()
			{
				public boolean onInfo(MediaPlayer mp, int what, int extra)
				{
					// Info events are notices only; the completion listener releases the player.
					return false;
				}
			};

}
