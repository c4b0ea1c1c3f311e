/*
 * Tests how BaseTaskLayout.TaskListener handles BaseTask results and task keys. HeldTask blocks
 * its background step on a latch, start runs it on the thread pool, and finish releases it and
 * idles the main looper until it is FINISHED, so each test controls when a result arrives;
 * failures counts calls to the layout's taskFailure.
 */
package com.raltatro.android.nicolasframwork.layout;

import static com.raltatro.android.overseastripguide.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.AsyncTask;

import com.raltatro.android.nicolasframwork.R;
import com.raltatro.android.nicolasframwork.app.BaseApplication;
import com.raltatro.android.nicolasframwork.exception.HttpRequestException;
import com.raltatro.android.nicolasframwork.takframe.BaseTask;
import com.raltatro.android.nicolasframwork.takframe.TaskParams;
import com.raltatro.android.nicolasframwork.takframe.TaskPostListener;
import com.raltatro.android.nicolasframwork.takframe.TaskPreListener;
import com.raltatro.android.nicolasframwork.takframe.TaskResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class TaskTest {
	private final Context context = RuntimeEnvironment.getApplication();
	private int failures;
	private final BaseTaskLayout layout = new BaseTaskLayout(context) {
		@Override
		protected void taskFailure() {
			failures++;
		}
	};
	/**
	 * The same listener serves as both pre and post listener of every task started through start.
	 */
	private final BaseTaskLayout.TaskListener<String> listener = layout.new TaskListener<String>();

	/** Waits in the background until released, then gives its result. */
	private static class HeldTask extends BaseTask<String> {
		final CountDownLatch release = new CountDownLatch(1);
		private final TaskResult<String> result;

		HeldTask(Context context, TaskPreListener<String> pre, TaskPostListener<String> post, int key, TaskResult<String> result) {
			super(context, pre, post, key);
			this.result = result;
		}

		@Override
		protected TaskResult<String> doInBackground(TaskParams... params) {
			try {
				// Waits at most ten seconds, so a task the test never releases still ends; an
				// interrupt ends it with a null result.
				release.await(10, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				return null;
			}
			return result;
		}
	}

	private HeldTask start(int key, TaskResult<String> result) {
		HeldTask task = new HeldTask(context, listener, listener, key, result);
		// The thread pool lets several held tasks run at once; on the serial executor a second
		// task would wait behind the first.
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		return task;
	}

	private void finish(final HeldTask task) throws Exception {
		task.release.countDown();
		waitFor(() -> task.getStatus() == AsyncTask.Status.FINISHED);
	}

	@Test
	public void failedResultToastsItsMessageAndCallsTaskFailure() throws Exception {
		finish(start(1, new TaskResult<String>(TaskResult.FAILED, "加载失败", null)));
		assertEquals("加载失败", ShadowToast.getTextOfLatestToast());
		assertEquals(1, failures);
	}

	@Test
	public void resultCodesDecideToastAndFailure() throws Exception {
		// A FAILED result with an empty message shows no toast but still counts as a failure.
		finish(start(1, new TaskResult<String>(TaskResult.FAILED, "", null)));
		assertEquals(0, ShadowToast.shownToastCount());
		assertEquals(1, failures);

		// An exception result toasts the HttpRequestException string and counts a second failure.
		finish(start(1, new TaskResult<String>(new HttpRequestException("down"))));
		assertEquals(context.getString(R.string.http_request_exception), ShadowToast.getTextOfLatestToast());
		assertEquals(2, failures);

		// A code of 0 neither toasts nor fails, and a null result is ignored, so counts stay at
		// one toast and two failures.
		finish(start(1, new TaskResult<String>(0, "好", "value")));
		assertEquals(1, ShadowToast.shownToastCount());
		assertEquals(2, failures);

		finish(start(1, null));
		assertEquals(1, ShadowToast.shownToastCount());
		assertEquals(2, failures);
	}

	@Test
	public void secondTaskUnderRunningKeyDoesNotStart() throws Exception {
		HeldTask first = start(7, new TaskResult<String>(0, null, "first"));
		HeldTask second = start(7, new TaskResult<String>(0, null, "second"));
		// A task started under a key still running is cancelled at once; once the first finishes,
		// the key can be used again.
		assertTrue(second.isCancelled());
		assertEquals(AsyncTask.Status.RUNNING, first.getStatus());
		finish(first);
		HeldTask third = start(7, new TaskResult<String>(0, null, "third"));
		assertEquals(AsyncTask.Status.RUNNING, third.getStatus());
		finish(third);
	}

	@Test
	public void cancelByKeyAndOnDestroyCancelRunningTasks() throws Exception {
		HeldTask byKey = start(1000, null);
		HeldTask other = start(2, null);
		// Cancelling by key stops only that key's task; onDestroy then cancels what remains.
		BaseApplication.taskObserver.cancelTask(1000);
		assertTrue(byKey.isCancelled());
		assertTrue(!other.isCancelled());
		listener.onDestroy();
		assertTrue(other.isCancelled());
	}

	@Test
	public void nullResultStillReachesPostListener() throws Exception {
		// Starts as none so the check tells a null delivery apart from no delivery.
		final Object[] received = {"none"};
		HeldTask task = new HeldTask(context, null, result -> received[0] = result, 3, null);
		task.execute();
		finish(task);
		assertNull(received[0]);
	}
}
