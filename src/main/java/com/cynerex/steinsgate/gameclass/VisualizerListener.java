/*
 * Turns each captured FFT block into a loudness figure stored in m_sndVOC.voiceStrength; waveform
 * captures are ignored.
 */
package com.cynerex.steinsgate.gameclass;

import android.media.audiofx.Visualizer;

class VisualizerListener implements Visualizer.OnDataCaptureListener {
	final GameEngine outer;
	
	VisualizerListener(GameEngine ge)
	{
		this.outer = ge;
	}
	
	@Override
	public void onFftDataCapture(Visualizer visualizer, byte[] fft,
			int samplingRate) {
        int sum=0;
		int voiceStrength=0;
		int average=0;
        for (int i = 0; i < fft.length; i++)
        {
			byte waveformPoint = fft[i];
            int x = waveformPoint;
            sum += x;
            voiceStrength += x*x;
        }
        // The sum of squares minus the squared sum over n, then divided by n, gives an integer
        // variance; for example {2,-2,4,0}: sum 4, squares 24, average 4, result 5.
        average = sum*sum/fft.length;
        voiceStrength -= average;
        voiceStrength /= fft.length;
        outer.m_sndVOC.voiceStrength = voiceStrength;
	}
	
	@Override
	public void onWaveFormDataCapture(Visualizer visualizer, byte[] waveform,
			int samplingRate) {
	}
   
}
