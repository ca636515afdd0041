// Stand-in for the Baidu speech SDK's output PCM info (com.baidu.speechsynthesizer.a.a): a() is the
// map the player reads; "sample_rate" "1" means 8000 Hz, anything else 16000 Hz.
package com.baidu.speechsynthesizer.a;

import java.util.HashMap;
import java.util.Map;

public class a {

	private final Map<String, Object> info = new HashMap<String, Object>();

	public Map<String, Object> a() {
		return info;
	}
}
