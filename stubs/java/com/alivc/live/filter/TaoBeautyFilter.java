// Stand-in for the Alivc beauty filter (not served). There is no GPU here: a frame's texture goes
// through unchanged.
package com.alivc.live.filter;

import com.alivc.component.custom.AlivcLivePushCustomFilter;

public class TaoBeautyFilter implements AlivcLivePushCustomFilter {
    @Override
    public void customFilterCreate() {
    }

    @Override
    public void customFilterUpdateParam(float fSkinSmooth, float fWhiten, float fWholeFacePink,
                                        float fThinFaceHorizontal, float fCheekPink, float fShortenFaceVertical,
                                        float fBigEye) {
    }

    @Override
    public void customFilterSwitch(boolean on) {
    }

    @Override
    public int customFilterProcess(int inputTexture, int textureWidth, int textureHeight, long extra) {
        return inputTexture;
    }

    @Override
    public void customFilterDestroy() {
    }
}
