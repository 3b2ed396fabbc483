/*
 * Two mutable holders of encoder settings, one for video and one for audio, that share no state.
 * Callers fill them through setters and pass them to QCarRecorder, which hands them on. Every
 * setter stores its value as given, with no range or null checks. Unset int fields read as 0 and
 * strings as null, except the audio channel count, which starts at 1.
 */
package com.galrenex.qcarapi.recorder;

public final class QCarEncParam {
    /**
     * Video encoder settings; a new instance has every numeric field at 0 and mineType at null
     * until the matching setter runs.
     */
    public static class EncVideoParam {
        private int bitrate;
        private int bitrateMode;
        private int height;
        private int width;

        private int keyFrameRate;
        /**
         * keyFrameRate and keyIFrameInterval are set through separate setters, so changing one
         * leaves the other at its current value.
         */
        private int keyIFrameInterval;

        /**
         * csiphy_num and channel are only written together, through setCsiNumAndVideoChannel.
         */
        private int csiphy_num;
        private int channel;
        private int outputFormat;
        private String mineType;

        public int getBitrate() {
            return this.bitrate;
        }

        public int getBitrateMode() {
            return this.bitrateMode;
        }

        public int getChannel() {
            return this.channel;
        }

        public int getCsiphyNum() {
            return this.csiphy_num;
        }

        /**
         * Returns the string last passed to setEncoderMineType, or null if it was never called.
         */
        public String getEncoderMineType() {
            return this.mineType;
        }

        public int getHeight() {
            return this.height;
        }

        public int getKeyFrameRate() {
            return this.keyFrameRate;
        }

        public int getKeyIFrameInterval() {
            return this.keyIFrameInterval;
        }

        public int getStreamOutputFormat() {
            return this.outputFormat;
        }

        public int getWidth() {
            return this.width;
        }

        public void setBitrate(int bitRate) {
            this.bitrate = bitRate;
        }

        public void setBitrateMode(int bitrateMode) {
            this.bitrateMode = bitrateMode;
        }

        /**
         * Both values are written in one call; no setter changes only one of them.
         */
        public void setCsiNumAndVideoChannel(int csiNumber, int channel) {
            this.csiphy_num = csiNumber;
            this.channel = channel;
        }

        public void setEncoderMineType(String mineType) {
            this.mineType = mineType;
        }

        public void setKeyFrameRate(int frameRate) {
            this.keyFrameRate = frameRate;
        }

        public void setKeyIFrameInterval(int keyIFrameInterval) {
            this.keyIFrameInterval = keyIFrameInterval;
        }

        /**
         * Width comes first, then height; swapped arguments are stored as given without any error.
         */
        public void setResolution(int width, int height) {
            this.width = width;
            this.height = height;
        }

        public void setStreamOutputFormat(int outputFormat) {
            this.outputFormat = outputFormat;
        }
    }

    /**
     * Audio encoder settings, kept separate from the video holder.
     */
    public static class EncAudioParam {
        private int bitRate;
        /**
         * Starts at 1, so an unset channel count reads as 1 rather than 0; every other field here
         * starts at 0 or null.
         */
        private int channels = 1;
        private String mineType;
        private String profile;
        private int profileLevel;
        private int sampleRate;

        public int getBitRate() {
            return this.bitRate;
        }

        public int getChannels() {
            return this.channels;
        }

        public String getMineType() {
            return this.mineType;
        }

        public String getProfile() {
            return this.profile;
        }

        public int getProfileLevel() {
            return this.profileLevel;
        }

        public int getSampleRate() {
            return this.sampleRate;
        }

        public void setBitRate(int bitRate) {
            this.bitRate = bitRate;
        }

        public void setChannels(int channels) {
            this.channels = channels;
        }

        public void setMineType(String mineType) {
            this.mineType = mineType;
        }

        public void setProfile(String profile) {
            this.profile = profile;
        }

        public void setProfileLevel(int profileLevel) {
            this.profileLevel = profileLevel;
        }

        /**
         * Zero or negative rates are stored as given.
         */
        public void setSampleRate(int sampleRate) {
            this.sampleRate = sampleRate;
        }
    }
}
