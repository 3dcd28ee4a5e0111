/*
 * An AvatarListener that ignores both callbacks, so avatars can be requested without a receiver.
 */
package m;

import javax.microedition.lcdui.Image;

final class EmptyAvatarListener implements AvatarListener {

    public EmptyAvatarListener() {
    }

    @Override
    public final void onLoading() {
    }

    @Override
    public final void onImage(Image image) {

    }
}
