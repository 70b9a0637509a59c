/*
 * Decodes an H.264 stream with MediaCodec and renders frames straight to a Surface. setSurface
 * creates and starts the codec and a render thread. decodeFrame copies each unit of input into a
 * codec input buffer with a synthetic timestamp. The render thread pulls output buffers, reports
 * format changes and the first frame to mDecodeListener, and releases frames to the surface at a
 * paced interval. destory sets the stopped flag, which ends both the input wait loop and the
 * render loop, then joins the render thread before releasing the codec.
 */
package com.bririrex.app.sdk.utils.decoder;

import android.annotation.TargetApi;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.util.Log;
import android.view.Surface;

import com.bririrex.app.sdk.player.VPlayerConfig;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.utils.VThreadUtil;

import java.nio.ByteBuffer;

/**
 * h264的硬解码.
 * 
 */
@TargetApi(16)
public class MdCodecH264 extends AbsH264Decoder{

    private MediaCodec codec;

    private ByteBuffer[] inputBuffers;

    private ByteBuffer[] outputBuffers;

    private MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();

    /**
     * Volatile because decodeFrame and the render thread read it while destory may write it from
     * another thread.
     */
    private volatile boolean stopped = false;
    
    //计算帧时间.
    private long presentationTimeUs = 0L;

    private RenderThread renderThread;
    
    private long decodeStartMillis;
    
    public MdCodecH264() {
        super();
    }

    @Override
    public void init() {
        this.stopped = false;
        this.presentationTimeUs = 0L;
    }

    @Override
    public void setSurface(Surface surface) {
        // Once set up, later calls return here, so a new surface is not applied.
        if(this.isInited){
            VLog.v("MdCodecH264", "has been inited.");
            return ;
        }
        this.init();
        if(this.codec == null){
            try {
                this.codec = MediaCodec.createDecoderByType("video/avc");
                // The 864 by 480 size only configures the decoder; the width and height reported
                // to the listener come from the later format change.
                MediaFormat mediaFormat = MediaFormat.createVideoFormat("video/avc",
                        864, 480);
                // 设置frame参数
                mediaFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar);
                // 通过surface申明输出的目标
                this.codec.configure(mediaFormat, surface, null, 0);
                this.renderThread = new RenderThread("mc_render");
                VLog.v("MdCodecH264", "new decoder set surface.");
            } catch (Exception e) {
                VLog.e("MdCodecH264", "new decoder create failed." + e.getMessage());
                // On failure the codec is released and isInited stays false. decodeFrame then
                // returns early on the null codec, and a later setSurface tries again.
                if (this.codec != null) {
                    this.codec.release();
                    this.codec = null;
                }
                return;
            }
        }
        this.codec.start();
        this.inputBuffers = codec.getInputBuffers();
        this.outputBuffers = codec.getOutputBuffers();
        // Set before the render thread starts, whose loop runs only while isInited holds.
        this.isInited = true;
        this.renderThread.start();
        VLog.v("MdCodecH264", "init decoder done. the inputBuffers:" + inputBuffers.length + " outputBuffers:" + outputBuffers.length);
    }   

    @Override
    public void decodeFrame(int reqLen, byte[] outData, int offset, int len) {
        if (this.codec == null) {
            VLog.v("MdCodecH264", "decodeFrame: decoder is null.");
            return;
        }
        if(VPlayerConfig.IS_SHOW_DECODER_LOG){
            decodeStartMillis = System.currentTimeMillis();
        }
        // The first frame gets 66666 µs rather than 0, and after init resets the value the
        // sequence starts there again.
        if (presentationTimeUs == 0) {
            presentationTimeUs = 66666;
        }
        int inputIndex = -1;
        // len is an end index, not a length: offset 4 and len 104 copy the 100 bytes at indices 4
        // to 103.
        int dataLen = len - offset;
        // 如果有空缓冲区，返回缓冲区的索引,否则等待20毫秒
        while (!stopped && (inputIndex = this.codec.dequeueInputBuffer(20000)) < 0) {
            if(VPlayerConfig.IS_SHOW_DECODER_LOG){
                Log.d("MdCodecH264", "queueInputBuffer timeout:" + inputIndex);
            }
        }

        // False only when stopped was set while waiting; the frame is then dropped without
        // queuing.
        if (inputIndex >= 0) {
            if(VPlayerConfig.IS_SHOW_DECODER_LOG){
                Log.d("MdCodecH264", "queue input buffer success,input buffer index: " + inputIndex + ",presentationTimeUs:" + presentationTimeUs
                        + ",,offset:" + (presentationTimeUs/1000 - System.currentTimeMillis()));
            }
            ByteBuffer inputBuffer = inputBuffers[inputIndex];
            inputBuffer.rewind();
            // 输入需要解码的视频数据
            inputBuffer.put(outData, offset, dataLen);
            // 通知解码器对已通过视频数据排队等待解码
            this.codec.queueInputBuffer(inputIndex, 0, dataLen, presentationTimeUs, 0);
            //按15帧计算 帧间隔66666us
            presentationTimeUs = presentationTimeUs + 66666;
        }
    
        if(VPlayerConfig.IS_SHOW_DECODER_LOG){
            Log.v("MdCodecH264", "decodeFrame time 输入input的时间= "+(System.currentTimeMillis() -decodeStartMillis ) +" , "+ +System.currentTimeMillis());
        }
    }
    
    class RenderThread extends Thread{
        
        private long lastFrameTime = 0L;
        private boolean lagging = false;
        private long lateness = 0;
        
        public RenderThread(String name){
            super(name);
        }
        
        @Override
        public void run() {
            VLog.v("MdCodecH264", "render thread start...");
            // Each pass either renders a frame or gives up after the 13333 µs dequeue timeout, so
            // the exit conditions are rechecked regularly.
            while (!stopped && !isInterrupted() && codec != null && isInited) {
                int outIndex = handleOutputBuffer();
                if (outIndex >= 0) {
                    long preFrameOffsetStamp = System.currentTimeMillis() - lastFrameTime;
                    if(lastFrameTime != 0L){
                            // lateness sums how far each interval exceeds 66 ms. Intervals of 100
                            // ms add 34 and then 68, so the second one sets lagging. An interval
                            // of 50 ms from zero gives -16, which is clamped to 0.
                            lateness += (preFrameOffsetStamp - 66L);
                            if(lateness > 66L){
                                // Nothing in this loop clears lagging, so from then on the thread
                                // uses the shorter 33 ms sleep.
                                lagging = true;
                            }else if(lateness < 0){
                                lateness = 0;
                            }
                    }
                    if(VPlayerConfig.IS_SHOW_DECODER_LOG){
                        Log.d("outIndex", "release out buffer time:" + System.currentTimeMillis()+ ", offset:" + preFrameOffsetStamp);
                    }
                    // true renders the buffer to the configured surface and hands it back to the
                    // codec.
                    codec.releaseOutputBuffer(outIndex, true);
                    // Taken before the sleep, so the next interval includes the sleep plus the
                    // next dequeue wait.
                    lastFrameTime = System.currentTimeMillis();
                    if(lagging){
                        VThreadUtil.sleep(33);
                    }else{
                        VThreadUtil.sleep(66);
                    }
                } else {
                    if(VPlayerConfig.IS_SHOW_DECODER_LOG){
                        Log.d("outIndex", "release out buffer nothing @@:" + System.currentTimeMillis());
                    }
                }
            
            }
            VLog.v("MdCodecH264", "render thread exit.");
        }
    }


    private int handleOutputBuffer() {
        
        // Negative results are MediaCodec status codes, not buffer indices; the caller renders
        // only when the index is 0 or more.
        int index = this.codec.dequeueOutputBuffer(bufferInfo, 13333);
        switch (index) {
            case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED:
                Log.d("MdCodecH264", "INFO_OUTPUT_BUFFERS_CHANGED");
                // Refreshed so outputBuffers matches the codec's new set.
                outputBuffers = codec.getOutputBuffers();
                break;
            case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED:
                MediaFormat newFormat = codec.getOutputFormat();
                VMediaVideoFormater format = new VMediaVideoFormater();
                format.width = newFormat.getInteger("width");
                format.height = newFormat.getInteger("height");
                //返回视频信息
                if (this.mDecodeListener != null) {
                    this.mDecodeListener.formatChanged(format);
                }else{
                    Log.e("MdCodecH264", "mDecodeListener == null");
                }
                VLog.d("MdCodecH264", "New format " + newFormat);
                break;
            case MediaCodec.INFO_TRY_AGAIN_LATER:
                break;
            default:
                if (index >= 0) {//解码成功有数据输出
                    if(VPlayerConfig.IS_SHOW_DECODER_LOG){
                        Log.v("MdCodecH264", "info:" + bufferInfo.presentationTimeUs + "/" + bufferInfo.offset +", index=" + index);
                    }
                    if (this.mDecodeListener != null) {
                        // The flag is set only when a listener is present, so without one the
                        // first-frame notice fires on a later frame once a listener exists.
                        if(!isFirstFrameDecoded){
                            isFirstFrameDecoded = true;
                            //通知首帧已解码
                            this.mDecodeListener.onDecodeFristFrame(null);
                        }
                    }
                }
        }
        if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
            Log.d("MdCodecH264", "OutputBuffer BUFFER_FLAG_END_OF_STREAM");
        }
        return index;
    }

    @Override
    public synchronized void decodeEnd(int errorCode) {
        VLog.v("MdCodecH264", "decodeEnd isInited：" + this.isInited);
        if(!this.isInited){
            return;
        }
        this.destory();
        //返回解码结束消息
        if (this.mDecodeListener != null) {
            this.mDecodeListener.decodeEnd(errorCode);
            this.mDecodeListener = null;
        }
        VLog.v("MdCodecH264", "media coder release.");
    }
    
    @Override
    public CacheBitmap getShowCacheBitmap(){
        return null;
    }
    
    @Override
    public boolean isHwDecode() {
        return true;
    }
    
    @Override
    public void destory() {
        if (!this.isInited) {
            return;
        }
        
        super.destory();


        this.stopped = true;
        if(this.renderThread != null){
            this.renderThread.interrupt();
            // Joining from the render thread itself would wait forever, so the join is skipped
            // there.
            if (Thread.currentThread() != this.renderThread) {
                try {
                    this.renderThread.join();
                } catch (InterruptedException e) {
                    // Restores the interrupt flag that catching the exception cleared.
                    Thread.currentThread().interrupt();
                }
            }
            this.renderThread = null;
        }
        // When called from another thread, this runs only after the join, so the render loop no
        // longer dequeues or releases buffers on this codec.
        if (this.codec != null) {
            this.codec.flush();
            this.codec.stop();
            this.codec.release();
            this.codec =null;
        }
        VLog.v("MdCodecH264", "destory");
    }

}
