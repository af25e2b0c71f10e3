/*
 * Checks that HttpImgAsyncTask hands the raw bytes fetched from a URL to the setting's callback,
 * and a null data set when the host cannot be reached.
 */
package cn.com.galvevio.astro.net;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.com.galvevio.astro.StubServers;
import cn.com.galvevio.astro.business.UIData;

@RunWith(RobolectricTestRunner.class)
public class HttpImgAsyncTaskTest {

	private UIData result;

	private UIData download(String url) {
		// Resetting result first means await reacts only to this call's callback; the task runs
		// asynchronously, so the method waits until the callback has set result.
		result = null;
		HttpSetting setting = new HttpSetting();
		setting.setUrl(url);
		setting.setCallback(data -> result = data);
		new HttpImgAsyncTask(RuntimeEnvironment.getApplication(), setting).execute();
		StubServers.await(() -> result != null);
		return result;
	}

	@Test
	public void handsOnTheBytesAtTheUrlOrNull() throws Exception {
		assertArrayEquals(Files.readAllBytes(new File("target/resources.ap_").toPath()),
				(byte[]) download("http://update.example/download/astro-2.0.0.apk").getDataSet());
		assertNull(download("http://missing-host.example/pic.jpg").getDataSet());
	}
}
