// Stand-in for the Alame native LAME encoder (a JNI library not available here): encodes 16-bit little-endian PCM to MP3 with the pure-Java jump3r port of LAME.
package com.zc.alame;

import de.sciss.jump3r.mp3.BitStream;
import de.sciss.jump3r.mp3.GainAnalysis;
import de.sciss.jump3r.mp3.ID3Tag;
import de.sciss.jump3r.mp3.Lame;
import de.sciss.jump3r.mp3.LameGlobalFlags;
import de.sciss.jump3r.mp3.MPEGMode;
import de.sciss.jump3r.mp3.Presets;
import de.sciss.jump3r.mp3.Quantize;
import de.sciss.jump3r.mp3.QuantizePVT;
import de.sciss.jump3r.mp3.Reservoir;
import de.sciss.jump3r.mp3.Takehiro;
import de.sciss.jump3r.mp3.VBRTag;
import de.sciss.jump3r.mp3.VbrMode;
import de.sciss.jump3r.mp3.Version;
import de.sciss.jump3r.mpg.Common;
import de.sciss.jump3r.mpg.Interface;
import de.sciss.jump3r.mpg.MPGLib;

import java.util.HashMap;
import java.util.Map;

public class Alame {
	private static final Alame sAlame = new Alame();
	private final Map<Long, Lame> mEncoders = new HashMap<>();
	private final Map<Long, LameGlobalFlags> mFlags = new HashMap<>();
	private long mLastHandle;

	public static Alame getAlame() {
		return sAlame;
	}

	/** mode is LAME's MPEG mode (3 mono); vbrQuality is not used: the stream is constant bit rate. */
	public synchronized long createHandle(int sampleRate, int channels, int bitRate, int mode, int quality, int vbrQuality) {
		Lame lame = new Lame();
		GainAnalysis ga = new GainAnalysis();
		BitStream bs = new BitStream();
		Presets p = new Presets();
		QuantizePVT qupvt = new QuantizePVT();
		Quantize qu = new Quantize();
		VBRTag vbr = new VBRTag();
		Version ver = new Version();
		ID3Tag id3 = new ID3Tag();
		Reservoir rv = new Reservoir();
		Takehiro tak = new Takehiro();
		MPGLib mpg = new MPGLib();
		Interface intf = new Interface();
		Common common = new Common();
		lame.setModules(ga, bs, p, qupvt, qu, vbr, ver, id3, mpg);
		bs.setModules(ga, mpg, ver, vbr);
		id3.setModules(bs, ver);
		p.setModules(lame);
		qu.setModules(bs, rv, qupvt, tak);
		qupvt.setModules(tak, rv, lame.enc.psy);
		rv.setModules(bs);
		tak.setModules(qupvt);
		vbr.setModules(lame, bs, ver);
		mpg.setModules(intf, common);
		intf.setModules(vbr, common);
		LameGlobalFlags gfp = lame.lame_init();
		gfp.num_channels = channels;
		gfp.in_samplerate = sampleRate;
		gfp.out_samplerate = sampleRate;
		gfp.mode = MPEGMode.values()[mode];
		gfp.VBR = VbrMode.vbr_off;
		gfp.brate = bitRate;
		gfp.quality = quality;
		gfp.bWriteVbrTag = false;
		id3.id3tag_init(gfp);
		gfp.write_id3tag_automatic = false;
		if (lame.lame_init_params(gfp) < 0)
			return -1;
		mLastHandle++;
		mEncoders.put(mLastHandle, lame);
		mFlags.put(mLastHandle, gfp);
		return mLastHandle;
	}

	/** pcm holds 16-bit little-endian samples, interleaved when stereo; returns the MP3 bytes written, or -1. */
	public synchronized int encodeMp3(long handle, byte[] pcm, int pcmLen, byte[] mp3Buf, int mp3BufLen) {
		Lame lame = mEncoders.get(handle);
		if (lame == null)
			return -1;
		LameGlobalFlags gfp = mFlags.get(handle);
		int channels = gfp.num_channels;
		int samples = pcmLen / 2 / channels;
		int[] left = new int[samples];
		int[] right = new int[samples];
		for (int i = 0; i < samples; i++) {
			left[i] = sample(pcm, i * channels);
			right[i] = sample(pcm, i * channels + channels - 1);
		}
		return lame.lame_encode_buffer_int(gfp, left, right, samples, mp3Buf, 0, mp3BufLen);
	}

	private static int sample(byte[] pcm, int index) {
		return (pcm[index * 2] & 0xff) << 16 | (pcm[index * 2 + 1] & 0xff) << 24;
	}

	public synchronized int flush(long handle, byte[] mp3Buf, int mp3BufLen) {
		Lame lame = mEncoders.get(handle);
		if (lame == null)
			return -1;
		return lame.lame_encode_flush(mFlags.get(handle), mp3Buf, 0, mp3BufLen);
	}

	public synchronized void destroyHandle(long handle) {
		Lame lame = mEncoders.remove(handle);
		if (lame != null)
			lame.lame_close(mFlags.remove(handle));
	}
}
