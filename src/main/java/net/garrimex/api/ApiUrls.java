/*
 * Holds the connection settings as public static, non-final strings, so any code can reassign them
 * while the app runs. The protocol and domain are kept apart from the endpoint paths, each of
 * which starts with "/" and carries no host. Most paths sit under one shared prefix, and the
 * upload path is the one that does not. The CDN base is stored as a complete URL, and the socket
 * and MQTT values are held as separate host, port and topic strings.
 */
package net.garrimex.api;

/**
 * 集中管理接口地址与连接配置。
 */
public class ApiUrls {
    public static String protocol = "https://";
    public static String domain = "service.example";


    public static String initGetPath = "/elva/api/initget";
    public static String faqsPath = "/elva/api/faqs";
    public static String faqs1Path = "/elva/api/faqs1";
    public static String faqs2Path = "/elva/api/faqs2";
    public static String crmTokenPath = "/elva/api/crmtoken";
    public static String faqHtmlPath = "/sdk_faq/src/index.html";

    /**
     * Unlike its neighbours, this path does not use the shared "/elva/api" prefix.
     */
    public static String uploadPath = "/FileService/api/upload";
    public static String uploadVideoPath = "/elva/api/uploadapi/video";
    public static String uploadFilePath = "/elva/api/uploadapi/file";
    public static String faqLikePath = "/elva/api/faqfeedback/like";


    public static String messageFetchPath = "/elva/api/message/fetch";


    public static String sdkHistoryPath = "/elva/api/sdk/history";

    public static String vipInfoPath = "/elva/api/vipinfo";
    public static String exceptionTrackPath = "/elva/api/sdktrack/exceptiontrack";
    public static String pointPath = "/elva/api/point";


    public static String initSetPath = "/elva/api/initset";
    public static String chatNetworkPath = "/elva/api/sdk/chatnetwork";

    public static String collectPath = "/elva/api/sdktrack/collect";




    /**
     * This one is a full URL with its own scheme and host, so it does not depend on protocol or
     * domain.
     */
    public static String cdnBaseUrl = "https://cdn.service.example/Elva";



    /**
     * The socket host is kept apart from domain and needs no protocol prefix.
     */
    public static String socketHost = "wss142.service.example";
    public static String mqttPort = "1883";
    public static String mqttPortText = "1883";
    public static String mqttTopic = "topic";
    public static String customInfoPath = "";
    public static String socketHostAlt = "wss142.service.example";

}
