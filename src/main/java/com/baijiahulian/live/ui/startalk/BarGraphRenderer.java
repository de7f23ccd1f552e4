package com.baijiahulian.live.ui.startalk;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 * A class that draws PCM audio data as a series of rounded bars
 */
public class BarGraphRenderer extends Renderer implements StartTalkContract {
    private Paint mPaint;
    private int lineNumber = 0;
    private int lineInterval = 0;
    private float amplitudePixel = 0;
    private RectF rectF;
    private boolean isHaveVoice = true;
    /**
     * Counts silent bars, not frames, and any voiced bar resets it.
     */
    private int noVoiceTimes = 0;
    private boolean isFirst = true;
    private StartTalkCallBack myCallBack;

    /**
     * Renders the FFT data as a series of lines, in histogram form
     *
     * @param paint     - Paint to draw lines with
     * @param lineNum   - 直线的条数
     * @param lineSpace - 直线与直线之间的距离
     * @param amplitude - 振幅
     * @param callBack  - callBack
     */
    public BarGraphRenderer(Paint paint, int lineNum, int lineSpace, float amplitude, StartTalkCallBack callBack) {
        mPaint = paint;
        lineNumber = lineNum;
        lineInterval = lineSpace;
        amplitudePixel = amplitude;
        myCallBack = callBack;
        rectF = new RectF();
    }

    /**
     * 计算第i个区间的音量：16位小端采样绝对值之和，除以数据总长度再除以2
     *
     * @param fft 16位PCM数据
     * @param i   区间序号
     * @param n   每个区间的字节数
     * @return 第i个区间的音量
     */
    private double calculateVolume(byte[] fft, int i, int n) {
        // Samples are little-endian, and values from 32768 up are negative and get folded to a
        // magnitude: bytes 00 80 give 32768, which folds to 32767. The sum is divided by the whole
        // array length, not by n. For example, with 4000 bytes in 20 bars, each bar sums 100
        // samples and divides by 8000.
        int xindex = i * n;
        double sumTotel = 0;

        //计算第i个区间内音量总和
        for (; xindex < i * n + n; xindex += 2) {
            int pcm_i = (fft[xindex] & 0xff) + ((fft[xindex + 1] & 0xff) << 8);
            if (pcm_i >= 32768) {
                pcm_i = 65535 - pcm_i;
            }

            sumTotel += Math.abs(pcm_i);
        }

        return (sumTotel / fft.length) / 2;
    }

    /**
     * 绘制图形
     *
     * @param canvas  {@link Canvas} - Canvas to draw FFT points
     * @param fft     - 音量点
     * @param surface - 画布中面的部分
     */
    @Override
    public void onRender(Canvas canvas, byte[] fft, Rect surface) {
        // If fft is shorter than lineNumber this is 0, and every bar reads as silent.
        int pointInterval = fft.length / lineNumber;  //每个区间的点数

        for (int i = 0; i < lineNumber; i++) {
            double dbValue = calculateVolume(fft, i, pointInterval);

            //获取每条直线的x轴起始点
            mFFTPoints[i * 4] = lineInterval + i * 4 * lineInterval;
            mFFTPoints[i * 4 + 2] = lineInterval + i * 4 * lineInterval;

            // Below 24 the bar keeps a fixed half-height of 3*amplitudePixel, so it stays visible.
            if (dbValue < 24) {     //无声,依旧绘制线
                noVoiceTimes++;
                mFFTPoints[i * 4 + 1] = (surface.height() >> 1) + amplitudePixel * 3;
                mFFTPoints[i * 4 + 3] = (surface.height() >> 1) - amplitudePixel * 3;

                //连续无声达到一定次数时回调setTextView
                if (noVoiceTimes == lineNumber * 100 && isFirst) {
                    isHaveVoice = false;
                    myCallBack.setTextView(false);
                }
            } else {        //有声
                // report runs once, on the first voiced bar ever.
                if(isFirst){
                    myCallBack.report();
                }
                isFirst = false;
                noVoiceTimes = 0;
                mFFTPoints[i * 4 + 1] = (surface.height() >> 1) + amplitudePixel * (float) dbValue / 4;
                mFFTPoints[i * 4 + 3] = (surface.height() >> 1) - (float) dbValue * amplitudePixel / 4;

                //再次出现语音回调setTextView
                if (!isHaveVoice) {
                    isHaveVoice = true;
                    myCallBack.setTextView(true);
                }
            }

            rectF.left = (int) mFFTPoints[i * 4];
            rectF.right = (int) mFFTPoints[i * 4 + 2] + mPaint.getStrokeWidth();
            rectF.bottom = (int) mFFTPoints[i * 4 + 1] > surface.height() ? surface.height() - 1 : (int) mFFTPoints[i * 4 + 1];    //防止超出窗口
            rectF.top = (int) mFFTPoints[i * 4 + 3] < 0 ? 1 : (int) mFFTPoints[i * 4 + 3];  //防止小于0
            canvas.drawRoundRect(rectF, mPaint.getStrokeWidth() / 2, mPaint.getStrokeWidth() / 2, mPaint);
        }
    }
}
