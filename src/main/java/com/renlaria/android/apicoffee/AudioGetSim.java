/*
 * Requests up to 200 audio recommendations for one track, parsed as AudioFile items.
 */
package com.renlaria.android.apicoffee;

import com.renlaria.android.AudioFile;
import com.renlaria.android.api.ListAPIRequest;

public class AudioGetSim extends ListAPIRequest<AudioFile> {
	
	
	public AudioGetSim(int oid, int aid) {
		super("audio.getRecommendations", AudioFile.class);
		// Target joins owner and audio ids with an underscore, e.g. oid 5, aid 42 gives "5_42".
		param("target_audio", oid+"_"+aid).param("count", 200);
	} 
	
}
