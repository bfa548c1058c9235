/*
 * Static helpers for audio recording: a loudness value in decibel-like units from 16-bit PCM, and
 * seconds formatted as minutes and seconds.
 */
package com.priledor.record;

public class RecordHelper {

    /**
     * 分贝
     *
     * @param buffer 16位小端PCM数据
     */
    public static double calculateVolume(byte[] buffer) {
        double sumVolume = 0.0;
        double avgVolume = 0.0;
        double volume = 0.0;
        // Reads byte pairs, so the buffer length must be even; an empty buffer gives 0.0/0, which
        // is NaN.
        for (int i = 0; i < buffer.length; i += 2) {
            int v1 = buffer[i] & 0xFF;
            int v2 = buffer[i + 1] & 0xFF;
            int temp = v1 + (v2 << 8);//小端
            // Folds negative samples to a magnitude: 0xFFFF (-1) becomes 0 and 0x8000 becomes
            // 0x7FFF.
            if (temp >= 0x8000) {
                temp = 0xffff - temp;
            }
            sumVolume += Math.abs(temp);
        }
        avgVolume = sumVolume / (buffer.length / 2);
        // An average of 0 gives 0 and an average of 99 gives 10*log10(100) = 20.
        volume = Math.log10(1 + avgVolume) * 10;
        return volume;
    }

    /**
     * 秒转换为(00:00)
     *
     * @param time 秒数
     */
    public static String calculateTime(int time) {

        String timeStr = null;
        int minute = -1;
        int second = -1;
        if (time < 60) {
            if (time >= 0 && time < 10) {
                timeStr = "00:0" + time;
            } else {
                timeStr = "00:" + time;
            }
        } else {
            // For 75 this gives 1 and 15, so "01:15"; 5 gives "00:05", and from 600 on the minutes
            // get no leading zero.
            minute = time / 60;
            second = time % 60;
            if (minute >= 0 && minute < 10) {
                if (second >= 0 && second < 10) {
                    timeStr = "0" + minute + ":0" + second;
                } else {
                    timeStr = "0" + minute + ":" + second;
                }
            } else {
                if (second >= 0 && second < 10) {
                    timeStr = minute + ":0" + second;
                } else {
                    timeStr = minute + ":" + second;
                }
            }
        }
        return timeStr;
    }
}
