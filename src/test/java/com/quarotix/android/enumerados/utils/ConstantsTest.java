/*
 * Writes a JSON settings file to the emulated external storage, loads it with JsonProp.readFile,
 * and checks that Constants.getUrlServer returns the baseUrl given in the file.
 */
package com.quarotix.android.enumerados.utils;

import static org.junit.Assert.assertEquals;

import android.os.Environment;

import java.io.File;
import java.io.FileWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConstantsTest {

	@Test
	public void serverSettingPointsTheAppAtItsServer() throws Exception {
		File setting = new File(Environment.getExternalStorageDirectory(), ".enumerados.properties");
		try (FileWriter out = new FileWriter(setting)) {
			out.write("{\"status\":\"on\",\"mobile_payment\":\"OFF\",\"logstatus\":\"log on\","
					+ "\"baseUrl\":\"http://127.0.0.1:8099\",\"baseApiUrl\":\"http://127.0.0.1:8099\"}");
		}
		// The file is read only after the try block has closed the writer, so its whole content is
		// on disk.
		JsonProp.readFile();

		assertEquals("http://127.0.0.1:8099", Constants.getUrlServer());
	}
}
