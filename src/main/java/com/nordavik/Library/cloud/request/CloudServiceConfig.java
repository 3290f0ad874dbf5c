/*
 * Holds process-wide, mutable static settings for reaching the cloud. SERVER_ENV is also read by
 * CloudService for its SSL setup, and tenant, domain and ports feed the base URLs that the
 * ENDPOINT methods build. setAccessEnvironment must run before any ENDPOINT method, because until
 * then tenant and the ports are null and the built strings contain the text null.
 */
package com.nordavik.Library.cloud.request;

public class CloudServiceConfig
{

    public static int SERVER_ENV = 1;
    public static final String PATH_IDENTITY_SERVICE = "/identity/";//接口路径

    private static String tenant;//租户
    private static String cloudDomain = "io";//云域名

    // 端口相关
    private static String ysxPort;//端口
    private static String ipcPort;//端口
    private static String ipcUnidirectionalPort;//单向认证
    private static String ipc2Port;//端口

    public static final String ENDPOINT_TENANT_YSX(){
        return "https://" + tenant + ".camcloud." + cloudDomain + ".example:" + ysxPort + "/apis/v1";
    }

    public static final String ENDPOINT_TENANT_YSX_IPC(){
        return "https://" + tenant + ".ipc.camcloud." + cloudDomain + ".example:" + ipcPort+ "/apis/v1";
    }

    public static final String ENDPOINT_TENANT_YSX_IPC2(){
        return "https://" + tenant + ".ipc.camcloud." + cloudDomain + ".example:" + ipc2Port + "/apis/v1";
    }

    public static final String ENDPOINT_TENANT_YSX_IPC_UNIDIRECTIONAL(){
        // ipcUnidirectionalPort equals ipcPort in all three environments, so with the values set
        // below this returns the same string as ENDPOINT_TENANT_YSX_IPC.
        return "https://" + tenant + ".ipc.camcloud." + cloudDomain + ".example:" + ipcUnidirectionalPort + "/apis/v1";
    }

    /**
     * 设置服务器连接环境
     * Set the server connection environment
     *
     * @param env 0: dev, 1: stag, 2: prod
     */
    public static final void setAccessEnvironment(int env)
    {
        // SERVER_ENV is stored even for values other than 0, 1 and 2, and those values leave
        // tenant and the ports as they were.
        SERVER_ENV = env;
        if (SERVER_ENV == 0) {//dev
            tenant = "dev";
            ysxPort = "30090";
            ipcPort = "30089";
            ipcUnidirectionalPort = "30089";
            ipc2Port = "30088";
        } else if (SERVER_ENV == 1) {//STAG
            tenant = "stag";
            ysxPort = "30009";
            ipcPort = "30011";
            ipcUnidirectionalPort = "30011";
            ipc2Port = "30010";
        } else if (SERVER_ENV == 2) {//PROD
            tenant = "prod";
            ysxPort = "30009";
            ipcPort = "30011";
            ipcUnidirectionalPort = "30011";
            ipc2Port = "30010";
        }
    }

    /**
     * Set the server connect Domain
     *
     * @param domain 0：io，other：cn
     */
    public static final void setCloudEnvironment(int domain)
    {
        // Independent of setAccessEnvironment, so either may run first; both only take effect when
        // an ENDPOINT method is called.
        cloudDomain = domain == 0 ? "io":"cn";
    }
}
