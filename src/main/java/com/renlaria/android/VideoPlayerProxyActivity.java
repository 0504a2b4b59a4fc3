package com.renlaria.android;

/** The video player in a process of its own, for streams the player may leave the process broken by. */
public class VideoPlayerProxyActivity extends NewVideoPlayerActivity {
}
