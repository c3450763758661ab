/*
 * Keeps decoded bitmaps for a photo viewer around a cursor in items. It holds the current frame
 * plus one deque of frames behind it and one ahead, each nearest-first and each bounded by
 * capacity. Two loader threads, started by the constructor, take requested PhotoItems from
 * nextCaQueue and prevCaQueue, decode the local file and append the frame; they queue a download
 * when the file is missing. setCursor starts browsing: it resets the deques, loads the current
 * frame and requests its neighbours. moveToNext and moveToPrev then shift frames across and top up
 * requests, and stop() ends both threads, which each call clear() as they exit.
 */
package com.syrorio.hellobaby.imagecache;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.syrorio.hellobaby.db.PhotoItem;
import com.syrorio.hellobaby.util.FileDownloadExecutor;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.LinkedBlockingDeque;

/**
 * 加载照片浏览帧
 */
@TargetApi(9)
public class ImageFrames {
	
	/**
	 * The frame shown now; it stays null until setCursor runs, and refreshCurrent expects it to be
	 * set.
	 */
	private ImageContainer cur;
	
	/**
	 * Index in items of cur; setCursor sets it, and moveToNext and moveToPrev change it by one
	 * each.
	 */
	private int cursor;
	
	private volatile boolean stop = false;
	
	/**
	 * Decoded frames before cur, nearest first: moveToNext pushes the old cur to the front, and
	 * the loader appends farther frames at the back.
	 */
	private LinkedBlockingDeque<ImageContainer> prevQueue;
	
	private LinkedBlockingDeque<ImageContainer> nextQueue;
	
	/**
	 * PhotoItems waiting for NextCacheThread to decode them, ordered by distance from cursor; the
	 * deque is bounded by capacity, so putLast waits while it is full.
	 */
	private LinkedBlockingDeque<PhotoItem> nextCaQueue;
	
	private LinkedBlockingDeque<PhotoItem> prevCaQueue;
	
	/**
	 * The photo a loader thread has taken from nextCaQueue / prevCaQueue and not yet queued as a
	 * frame; init() drops it, so a frame of the old position is not kept.
	 */
	private volatile PhotoItem nextLoading;
	
	private volatile PhotoItem prevLoading;
	
	private int capacity;
	
	private List<PhotoItem> items;
	
	private PrevCacheThread prev;
	
	private NextCacheThread next;
	
	/**
	 * capacity : 保证 >= 1
	 */
	public ImageFrames(int capacity,List<PhotoItem> items){
		// Every deque holds at most capacity entries; put and putLast block when one is full, and
		// offerFirst returns false.
		this.prevQueue = new LinkedBlockingDeque<ImageContainer>(capacity);
		this.nextQueue = new LinkedBlockingDeque<ImageContainer>(capacity);
		this.nextCaQueue = new LinkedBlockingDeque<PhotoItem>(capacity);
		this.prevCaQueue = new LinkedBlockingDeque<PhotoItem>(capacity);
		this.capacity = capacity;
		this.items = items;
		// The loaders start at once and wait on the empty request deques until setCursor puts
		// something in.
		prev = new PrevCacheThread();
		prev.start();
		next = new NextCacheThread();
		next.start();
	}
	
	/**
	 * Recycles the bitmap of every frame in both deques and of cur, skipping bitmaps that are null
	 * or already recycled; cur stays set, holding its recycled bitmap.
	 */
	private void recycle(){
		// 回收图片
		Bitmap bm;
		while(!prevQueue.isEmpty()){
			ImageContainer bmc = prevQueue.poll();
			bm = bmc.getBm();
			if(bm != null && !bm.isRecycled()){
				bm.recycle();
			}
		}
		while(!nextQueue.isEmpty()){
			ImageContainer bmc = nextQueue.poll();
			bm = bmc.getBm();
			if(bm != null && !bm.isRecycled()){
				bm.recycle();
			}
		}
		if(cur != null){
			Bitmap curBm = cur.getBm(); 
			if(curBm != null && !curBm.isRecycled()){
				curBm.recycle();
			}
		}
	}
	
	/**
	 * 把缓存线程停止，由于这里并非是真的强制停止，所以这里操作后
	 * 不能再对这个对象进行操作
	 */
	public void stop(){
		// The flag ends each loader loop, and the interrupt wakes a thread blocked in takeFirst so
		// it reaches the flag check; join waits until each thread has run its final clear().
		stop = true;
		try {
			prev.interrupt(); // 中断
			prev.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		try {
			next.interrupt();
			next.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	
	public synchronized void clear(){
		// Synchronized, so it never runs during a move or refresh; pending requests go first, then
		// every queued and current bitmap is recycled.
		nextCaQueue.clear();
		prevCaQueue.clear();
		recycle();
	}
	
	public void init(){
		// Does not recycle; setting the loading markers to null tells a loader that is mid-decode
		// to drop its frame.
		nextCaQueue.clear();
		prevCaQueue.clear();
		nextQueue.clear();
		prevQueue.clear();
		nextLoading = null;
		prevLoading = null;
	}
	
	public Bitmap getCurrentBitmap(){
		return cur == null ? null : cur.getBm();
	}
	
	public int getCursor() {
		return cursor;
	}

	public void setCursor(int c) {
		init();
		// An index outside items leaves cursor and cur as they were, but the deques have already
		// been emptied.
		if(c < 0 || c >= items.size()){
			return;
		}
		cursor = c;
		// Decoded on the calling thread; a missing local file gives a null bitmap and a download
		// request, and the null frame is kept so refreshCurrent can fill it later.
		Bitmap curBm = loadImage(items.get(c));
		if(curBm == null){
			FileDownloadExecutor.getInstance().addDownloadTask(items.get(c).getPhotoUrl(),null);
		}
		cur = new ImageContainer(curBm);
		if(items.size() == 1){
			return;
		}
		try {
			// Only the direct neighbours are requested here; the moves add more later. Example:
			// with 5 items, c 4 requests only item 3, and c 0 requests only item 1.
			if(c == 0){
				nextCaQueue.put(items.get(c+1));
			}else if(c == items.size() - 1){
				prevCaQueue.put(items.get(c-1));
			}else{
				nextCaQueue.put(items.get(c+1));
				prevCaQueue.put(items.get(c-1));
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	
	public synchronized void refreshCurrent(){
		// Decodes items[cursor] again, for example after its download has landed, and swaps the
		// bitmap into the same container.
		Bitmap curBm = loadImage(items.get(cursor));
		cur.setBm(curBm);
	}
	
	public synchronized void refreshPrev(){
		try {
			// Acts only when exactly one frame is ready behind cur: that frame is dropped and
			// items[cursor-1] is requested again so it is decoded anew; with zero or several
			// frames nothing changes.
			if(prevQueue.size() == 1){
				prevQueue.takeFirst();
				int offset = cursor - 1;
				if(offset >= 0){
					PhotoItem prevItem = items.get(offset);
					prevCaQueue.putLast(prevItem);
				}
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	
	public synchronized void refreshNext(){
		try {
			// Same as refreshPrev, for the frame at cursor+1.
			if(nextQueue.size() == 1){
				nextQueue.takeFirst();
				int offset = cursor + 1;
				if(offset < items.size()){
					PhotoItem nextItem = items.get(offset);
					nextCaQueue.putLast(nextItem);
				}
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	
	public synchronized Bitmap moveToNext(){
		Bitmap bm = null;
		try {
			// Blocks until NextCacheThread has queued the next frame.
			ImageContainer bmc = nextQueue.takeFirst();
			if(cur != null){
				// When prevQueue is full, the farthest frame behind is dropped and its bitmap
				// recycled, which makes room for offerFirst below.
				if(prevQueue.size() >= capacity){
					ImageContainer farthest = prevQueue.pollLast();
					Bitmap farthestBm = farthest.getBm();
					if(farthestBm != null && !farthestBm.isRecycled()){
						farthestBm.recycle();
					}
				}
				prevQueue.offerFirst(cur);
			}
			cur = bmc;
			cursor++;
			// Tops up the backlog to capacity. Example: capacity 3, cursor 5, one frame ready and
			// none pending or loading gives count 1, so items 7 and 8 are queued.
			int count = nextQueue.size() + nextCaQueue.size() + (nextLoading == null ? 0 : 1);
			if(count < capacity){
				int bluk = capacity - count;
				for(int i=1;i<bluk+1;i++){
					int offset = cursor + count + i;
					if(offset < items.size()){
						nextCaQueue.putLast(items.get(offset));
					}
				}
			}
			bm = cur.getBm();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return bm;
	}
	
	public synchronized Bitmap moveToPrev(){
		Bitmap bitmap = null;
		try {
			// Blocks until PrevCacheThread has queued the previous frame.
			ImageContainer bmc = prevQueue.takeFirst();
			if(cur != null){
				if(nextQueue.size() >= capacity){
					ImageContainer farthest = nextQueue.pollLast();
					Bitmap farthestBm = farthest.getBm();
					if(farthestBm != null && !farthestBm.isRecycled()){
						farthestBm.recycle();
					}
				}
				nextQueue.offerFirst(cur);
			}
			cur = bmc;
			cursor--;
			// Example: capacity 2, cursor now 4, one frame (item 3) ready and nothing pending
			// gives count 1, so item 2 is requested; offsets below 0 are skipped.
			int count = prevQueue.size() + prevCaQueue.size() + (prevLoading == null ? 0 : 1);
			if(count < capacity){
				int bluk = capacity - count;
				for(int i=1;i<bluk+1;i++){
					int offset = cursor - count - i;
					if(offset >= 0 && offset < items.size()){
						prevCaQueue.putLast(items.get(offset));
					}
				}
			}
			bitmap = cur.getBm();
		} catch (InterruptedException e) {
			
		}
		return bitmap;
	}
	
	private Bitmap loadImage(PhotoItem item) {
		// Reads getLocalUrl, not getPhotoUrl; a null path or a missing file gives null.
		String photoUrl = item.getLocalUrl();
	    Bitmap bitmap = null;
	    if(photoUrl != null){
	    	File photoFile = new File(photoUrl);
	    	if(photoFile.exists()){
	    		bitmap = decodeFile(photoFile.getAbsolutePath());
			}
	    }
	    return bitmap;
	}
	
	/**
	 * @param path
	 * @return
	 */
	public static Bitmap decodeFile(String path){
		Bitmap bitmap = null;
		FileInputStream fileInput;
		try {
			// Any IOException, such as a missing file, is swallowed and the result is null.
			fileInput = new FileInputStream(new File(path));
			bitmap = scalTo1M(fileInput,path);
		} catch (IOException e) {
		}
		return bitmap;
	}
	
	private static Bitmap scalTo1M(FileInputStream fis,String imagePath) {
        Bitmap bitmap = null;
        try {
            // available() on a freshly opened FileInputStream is taken as the file size.
            int picSize = fis.available();
            BitmapFactory.Options newOpts = new BitmapFactory.Options();
            newOpts.inJustDecodeBounds = false;
            // 缩放的比例，按文件大小计算
            newOpts.inSampleSize = picSize / 307200;
            // Integer division: a 1,000,000-byte file gives 3, which BitmapFactory rounds down to
            // 2, halving each side; files under 307200 bytes give 0, which it treats as 1.
            bitmap = BitmapFactory.decodeStream(fis, null, newOpts);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return bitmap;
    }
	
	/**
	 * 图片的容器
	 *
	 */
	private static class ImageContainer{
		/**
		 * Mutable, so refreshCurrent can replace the bitmap of cur without moving the container.
		 */
		private Bitmap bm;
		
		public ImageContainer(Bitmap pBm){
			bm = pBm;
		}

		public Bitmap getBm() {
			return bm;
		}

		public void setBm(Bitmap pBm) {
			bm = pBm;
		}
		
	}
	
	/**
	 * 下一帧加载缓存器
	 *
	 */
	private class NextCacheThread extends Thread{
		@Override
		public void run() {
			// Runs until stop is set; takeFirst blocks while no request is pending.
			while(!stop){
				try {
					PhotoItem ph = nextCaQueue.takeFirst();
					// Marks the item as in progress, so moveToNext counts it and init() can cancel
					// it.
					nextLoading = ph;
					Bitmap bm = loadImage(ph);
					if(bm == null){
						FileDownloadExecutor.getInstance().addDownloadTask(ph.getPhotoUrl(),null);
					}
					ImageContainer bmc = new ImageContainer(bm);
					// Once init() has run meanwhile, the frame belongs to the old position and is
					// not kept.
					if(nextLoading == ph){
						nextQueue.putLast(bmc);
						// Checked again after putLast, which may have waited for room: if init()
						// cleared the marker meanwhile, the frame is taken back out.
						if(nextLoading != ph){
							nextQueue.remove(bmc);
						}
					}
					// Cleared so that moveToNext no longer counts this item.
					nextLoading = null;
				} catch (InterruptedException e) {
					// The interrupt from stop() lands here and sends the loop back to its stop
					// check.
					continue;
				}
			}
			// Runs on this thread after the loop, so both loader threads call clear() once stop is
			// set, one after the other.
			clear();
			System.gc();
		}
	}
	
	/**
	 * 上一帧加载缓存器
	 *
	 */
	private class PrevCacheThread extends Thread{
		@Override
		public void run() {
			while(!stop){
				try {
					// Same steps as NextCacheThread, on the deques behind cur.
					PhotoItem ph = prevCaQueue.takeFirst();
					prevLoading = ph;
					Bitmap bm = loadImage(ph);
					if(bm == null){
						FileDownloadExecutor.getInstance().addDownloadTask(ph.getPhotoUrl(),null);
					}
					ImageContainer bmc = new ImageContainer(bm);
					if(prevLoading == ph){
						prevQueue.putLast(bmc);
						if(prevLoading != ph){
							prevQueue.remove(bmc);
						}
					}
					prevLoading = null;
				} catch (InterruptedException e) {
					continue;
				}
			}
			clear();
			System.gc();
		}
	}
}
