// Stand-in for the VXG Media Player SDK's connection settings (veg.mediaplayer.sdk.MediaPlayerConfig).
package veg.mediaplayer.sdk;

public class MediaPlayerConfig {
    private String connectionUrl;
    private int connectionNetworkProtocol;
    private int connectionDetectionTime;
    private int connectionTimeout;
    private int connectionBufferingTime;
    private int decodingType;
    private int rendererType;
    private int synchroEnable;
    private int synchroNeedDropVideoFrames;
    private int enableColorVideo;
    private int enableAspectRatio;
    private int dataReceiveTimeout;
    private int numberOfCPUCores;

    public void setConnectionUrl(String connectionUrl) {
        this.connectionUrl = connectionUrl;
    }

    public void setConnectionNetworkProtocol(int connectionNetworkProtocol) {
        this.connectionNetworkProtocol = connectionNetworkProtocol;
    }

    public void setConnectionDetectionTime(int connectionDetectionTime) {
        this.connectionDetectionTime = connectionDetectionTime;
    }

    public void setConnectionTimeout(int connectionTimeout) {
        this.connectionTimeout = connectionTimeout;
    }

    public void setConnectionBufferingTime(int connectionBufferingTime) {
        this.connectionBufferingTime = connectionBufferingTime;
    }

    public void setDecodingType(int decodingType) {
        this.decodingType = decodingType;
    }

    public void setRendererType(int rendererType) {
        this.rendererType = rendererType;
    }

    public void setSynchroEnable(int synchroEnable) {
        this.synchroEnable = synchroEnable;
    }

    public void setSynchroNeedDropVideoFrames(int synchroNeedDropVideoFrames) {
        this.synchroNeedDropVideoFrames = synchroNeedDropVideoFrames;
    }

    public void setEnableColorVideo(int enableColorVideo) {
        this.enableColorVideo = enableColorVideo;
    }

    public void setEnableAspectRatio(int enableAspectRatio) {
        this.enableAspectRatio = enableAspectRatio;
    }

    public void setDataReceiveTimeout(int dataReceiveTimeout) {
        this.dataReceiveTimeout = dataReceiveTimeout;
    }

    public void setNumberOfCPUCores(int numberOfCPUCores) {
        this.numberOfCPUCores = numberOfCPUCores;
    }
}
