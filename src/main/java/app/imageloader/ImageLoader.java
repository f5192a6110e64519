/*
 * Shows remote images in ImageView widgets through three tiers: a map of decoded bitmaps held in
 * memory, PNG files in the application's cache directory, and a download on a background thread.
 * display checks memory, then disk, and otherwise sets the placeholder and queues a request. A
 * single worker thread, started by the first enqueue, takes requests oldest first, downloads and
 * decodes each, writes it to disk and caches it in memory. It posts the bitmap to the UI thread
 * only if the view's tag still equals the URL. The memory map and the request list are each locked
 * by synchronizing on themselves.
 */
package app.imageloader;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.widget.ImageView;

import com.zalmerio.android.R;
import com.zalmerio.android.global.AppBase;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

public class ImageLoader
{
	// in-memory cache of decoded bitmaps, keyed by URL
	private HashMap<String, Bitmap> bitmapCache = new HashMap<String, Bitmap>();

	/**
	 * Directory for the disk tier, taken from the application object, which must be an AppBase;
	 * downloadBitmap writes no file while it is null.
	 */
	private File cacheDir;

	private RequestQueue queue = new RequestQueue();
	/**
	 * Created here but started only by enqueue, the first time its state is still NEW, so a loader
	 * that never queues a download never starts a thread.
	 */
	private Thread worker = new Thread(new Worker());

	private boolean enabled = true;
	private boolean keepSize = true;
	private boolean useDefaultSize = false;
	private boolean diskCacheEnabled = true;
	private int sampleSize = 0;
	private Activity activity;

	public ImageLoader(Activity activity)
	{
		// Runs downloads just below normal priority so they give way to the UI thread.
		worker.setPriority(Thread.NORM_PRIORITY - 1);
		//Find the dir to save cached images
		this.cacheDir = ((AppBase)activity.getApplication()).getCacheDir();
		this.activity = activity;
	}

 	/**
 	 * Opens the URL, decodes the stream with the current sample size and saves any non-null result
 	 * to the disk cache. It returns null when decoding fails or any exception is thrown. With
 	 * sampleSize above zero only inSampleSize is set; otherwise the bitmap is decoded as RGB_565
 	 * with purgeable, shareable input.
 	 */
 	private Bitmap downloadBitmap(String url)
	{
		File file = null;
		// The file name is the decimal hash code of the URL, the same name display looks up, so a
		// URL whose hash is -12345 is stored as the file named -12345.
		final String filename = String.valueOf(url.hashCode());

		if (cacheDir != null)
		{
			file = new File(cacheDir, filename);
		}

        try
        {
            final BitmapFactory.Options options = new BitmapFactory.Options();
            if (sampleSize > 0)
            {
                options.inSampleSize = sampleSize;
            }
            else
            {
                options.inPreferredConfig = Bitmap.Config.RGB_565;
                options.inPurgeable = true;
                options.inInputShareable = true;
            }

			// The wrapper makes skip calls made during decoding advance the full count or stop
			// only at the end of the stream.
			InputStream is = new SkippingInputStream(new URL(url).openConnection().getInputStream());

            final Bitmap bitmap;
            try
            {
                bitmap = BitmapFactory.decodeStream(is, null, options);
            }
            finally
            {
                try
                {
                    is.close();
                }
                catch (IOException e)
                {
                }
            }

            if (bitmap == null)
                Log.d("pcm", " bitmap==null url=" + url);

            // Only successful decodes reach disk, so a failed download leaves no file and is tried
            // again on the next display.
            if (file != null && bitmap != null)
            {
                saveBitmap(bitmap, file);
            }

            return bitmap;
        }
        catch (Exception ex)
        {
        	ex.printStackTrace();
        }
        return null;
    }

	/**
	 * Writes the bitmap as PNG only when the file does not exist yet, so an existing cache entry
	 * is never overwritten. PNG is lossless, so the quality value 80 does not change the output.
	 * Errors are printed and the stream is closed in the finally block.
	 */
	private void saveBitmap(Bitmap bitmap, File file)
	{
		FileOutputStream fos = null;
		try
		{
			if (!file.exists())
			{
				fos = new FileOutputStream(file);
				bitmap.compress(Bitmap.CompressFormat.PNG, 80, fos);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (fos != null)
			{
				try
				{
					fos.close();
				}
				catch (Exception ex2)
				{
				}
			}
		}
	}

	private void putCache(String url, Bitmap bm)
	{
		synchronized (bitmapCache)
		{
			bitmapCache.put(url, bm);
		}
	}

	/**
	 * Shows the placeholder at once for a null URL or while the loader is disabled. Otherwise it
	 * tries memory, then disk, then the network. The worker applies a downloaded image only when
	 * the view's tag is the URL string, so callers must set that tag before calling.
	 */
	public void display(String url, Activity activity, ImageView imageView)
 	{
		if (url == null)
		{
			imageView.setImageResource(R.mipmap.no_image);
			return;
		}

		if (!this.enabled)
		{
			imageView.setImageResource(R.mipmap.no_image);
			return;
		}

 		synchronized (bitmapCache)
 		{
 		// An entry mapped to null is removed, and the lookup falls through to disk and network.
 		if (this.bitmapCache.containsKey(url))
 		{
 			if (bitmapCache.get(url) != null)
 			{
 				imageView.setImageBitmap(bitmapCache.get(url));
 				return;
 			}
 			else
 			{
 				bitmapCache.remove(url);
 			}
 		}
 		}

 		if (diskCacheEnabled)
 		{
			final String filename = String.valueOf(url.hashCode());
			File file = new File(cacheDir, filename);
			try
			{
	 			// from the disk cache
				if (file.exists())
				{
					// An empty file is deleted instead of decoded, so the image is fetched again
					// from the web.
					if (file.length() == 0)
					{
						file.delete();
					}
					else
					{
				        BitmapFactory.Options o = new BitmapFactory.Options();
				        o.inPreferredConfig = Bitmap.Config.RGB_565;
				        o.inPurgeable = true;
				        o.inInputShareable = true;
						if (sampleSize > 0)
						{
							o.inSampleSize = sampleSize;
						}

				        Bitmap bmp = BitmapFactory.decodeFile(file.getPath(), o);
						if (bmp != null)
						{
							// When keepSize is false and the view already has a size, the bitmap
							// is fitted to it. An unmeasured view, with width or height 0, keeps
							// the decoded size here, unlike the worker's fallback sizes.
							if (!keepSize)
							{
								int width = imageView.getWidth();
								int height = imageView.getHeight();
								if (width > 0 && height > 0)
								{
									bmp = BitmapUtils.scaleBitmap(bmp, width, height, BitmapUtils.ScaleType.FIT);
								}
							}

							imageView.setImageBitmap(bmp);
			 				// The possibly scaled bitmap is what goes into memory, so later hits
			 				// skip scaling.
			 				putCache(url, bmp);
			 				return;
						}
					}
				}
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
 		}

 		//from web
 		enqueue(url, activity, imageView);
 		// The placeholder stays until the worker posts the downloaded bitmap to the UI thread.
 		imageView.setImageResource(R.mipmap.no_image);
 	}

	/**
	 * Removes any pending request for the same view before appending the new one, so a reused view
	 * loads only its latest URL, then wakes the worker waiting on the list.
	 */
	private void enqueue(String url, Activity activity, ImageView imageView)
	{
		ImageRequest imageRequest = new ImageRequest(url, imageView);
		synchronized (this.queue.requests)
		{
			this.queue.removeRequests(imageView);
			this.queue.requests.add(imageRequest);
			this.queue.requests.notifyAll();
		}

		if (worker.getState() == Thread.State.NEW)
		{
			worker.start();
		}
	}

 	private class RequestQueue
	{
		private ArrayList<ImageRequest> requests = new ArrayList<ImageRequest>();

		/**
		 * Removes entries in place. The index advances only when nothing was removed, because a
		 * removal shifts the next entry into slot i.
		 */
		public void removeRequests(ImageView imageView)
		{
			if (requests==null || imageView==null)
				return;
			int i = 0;
			while (i < requests.size())
			{
				if (requests.get(i) != null && requests.get(i).imageView == imageView)
				{
					if (i < requests.size())
						requests.remove(i);
				}
				else
				{
					i++;
				}
			}
		}
	}

 	private class ImageRequest
	{
		public String url;
		public ImageView imageView;

 		public ImageRequest(String u, ImageView iv)
		{
			url = u;
			imageView = iv;
		}
	}

	/**
	 * Waits on the request list while it is empty. It ends when interrupted during the wait or
	 * when the interrupt flag is found set at the end of a pass.
	 */
	private class Worker implements Runnable
	{
		public void run()
		{
			try
			{
				while(true)
				{
					// The empty check and wait run under the lock; the second check covers a
					// wake-up with an empty list.
					synchronized(queue.requests)
					{
						if (queue.requests.size() == 0)
						{
							queue.requests.wait();
						}
					}

					if (queue.requests.size() != 0)
					{
						ImageRequest imageToLoad = null;
						synchronized(queue.requests)
						{
							if (queue.requests.size() != 0)
								imageToLoad = queue.requests.remove(0);
						}

						if (imageToLoad != null)
						{
							Bitmap bmp = downloadBitmap(imageToLoad.url);
							if (bmp != null)
							{
								if (!keepSize)
								{
									int width = imageToLoad.imageView.getWidth();
									int height = imageToLoad.imageView.getHeight();
									// The target size falls back to a square of 90 dp when
									// useDefaultSize is set and the view is unmeasured, then to
									// 160 by 160 pixels if a side is still 0.
									if (useDefaultSize && (width == 0 || height == 0))
									{
										width = BitmapUtils.dpToPx(activity, 90.0F);
										height = width;
									}
									if (width == 0 || height == 0)
									{
										width = 160;
										height = 160;
									}

									bmp = BitmapUtils.scaleBitmap(bmp, width, height, BitmapUtils.ScaleType.FIT);
								}

								// Cached even if the view has since moved on, so a later display
								// of this URL is served from memory.
								putCache(imageToLoad.url, bmp);

								Object tag = imageToLoad.imageView.getTag();
								// A view rebound to another URL in the meantime carries a
								// different tag, so the stale bitmap is not shown in it.
								if (tag != null && ((String)tag).equals(imageToLoad.url))
								{
									ImageSetter bmpDisplayer = new ImageSetter(bmp, imageToLoad.imageView);
									// The view's context must be an Activity, because the update
									// is posted through runOnUiThread.
									Activity uiActivity = (Activity)imageToLoad.imageView.getContext();
									uiActivity.runOnUiThread(bmpDisplayer);
								}
							}
						}
					}

					if (Thread.interrupted())
						break;
				}
			}
			catch (InterruptedException e)
			{
			}
		}
	}

 	/**
 	 * Runs on the UI thread and sets the bitmap, or the placeholder when the bitmap is null.
 	 */
 	private class ImageSetter implements Runnable
	{
		Bitmap bitmap;
		ImageView imageView;

 		public ImageSetter(Bitmap b, ImageView i)
		{
			bitmap = b;
			imageView = i;
		}

 		public void run()
		{
			if (bitmap != null)
			{
				imageView.setImageBitmap(bitmap);
			}
			else
			{
				imageView.setImageResource(R.mipmap.no_image);
			}
		}
	}

	/**
	 * Makes skip keep going when the wrapped stream's skip returns 0 before the end, as network
	 * streams can.
	 */
	static class SkippingInputStream extends FilterInputStream
	{

		public SkippingInputStream(InputStream in)
		{

			super(in);

		}

		@Override
		public long skip(long n) throws IOException
		{

			long m = 0L;

			// For n = 10, where the inner stream skips 4, then 0, then 5, m becomes 4, then 5
			// after reading one byte, then 10. If read returns -1, the count skipped so far is
			// returned.
			while (m < n)
			{
				long skipped = in.skip(n - m);

				if (skipped == 0L)
				{
					// nothing skipped: read one byte to tell a stall from the end of the stream
					if (read() < 0)
						return m;
					skipped = 1L;
				}

				m += skipped;
			}

			return m;
		}
	}
}
