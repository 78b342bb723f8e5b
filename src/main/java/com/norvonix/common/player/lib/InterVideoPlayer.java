/*
 * The calls a controller makes on the player: state checks, position and duration, volume up to
 * getMaxVolume, and seeking to a position.
 */
package com.norvonix.common.player.lib;

/**
 * The player that an AbsVideoPlayerController drives.
 */
public interface InterVideoPlayer {

    boolean isFullScreen();

    boolean isIdle();

    boolean isError();

    boolean isPreparing();

    boolean isPrepared();

    boolean isCompleted();

    long getCurrentPosition();

    long getDuration();

    int getVolume();

    int getMaxVolume();

    void setVolume(int volume);

    void seekTo(long pos);
}
