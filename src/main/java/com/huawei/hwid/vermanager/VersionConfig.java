package com.huawei.hwid.vermanager;

import android.content.Context;

import com.huawei.hms.framework.network.restclient.RestClient;
import com.huawei.hwid.config.UrlConfig;
import com.huawei.hwid.core.util.StringUtil;

/** Base class for version specific service configuration. */
public abstract class VersionConfig {
    /**
     * All URL fields start as empty strings, not null.
     */
    String domainUrl = "";

    String authUrl = "";

    String downloadUrl = "";

    String uploadUrl = "";

    String versionCheckUrl = "";

    String configUrl = "";

    /**
     * create RestClient with service name, connect time out and read
     * time out.
     *
     * @param context
     *            Context
     * @param serviceName
     *            String
     * @param connectTimeOut
     *            int
     * @param readTimeOut
     *            int
     * @return RestClient
     */
    public abstract RestClient createRestClient(Context context,
            String serviceName, int connectTimeOut, int readTimeOut);

    /**
     * get service name.
     *
     * @return service name
     */
    public abstract String getServiceName();

    /**
     * get tag url.
     *
     * @param context
     *            Context
     * @param version
     *            int
     * @return string
     */
    public abstract String getTagUrl(Context context, int version);

    /**
     * get url.
     *
     * @param context
     *            Context
     * @param version
     *            int
     * @return string
     */
    public abstract String getUrl(Context context, int version);

    /**
     * get secondary url.
     *
     * @param context
     *            Context
     * @param version
     *            int
     * @return string
     */
    public abstract String getSecondaryUrl(Context context, int version);

    /**
     * get app id.
     *
     * @param context
     *            Context
     * @return appId
     */
    public abstract String getAppId(Context context);

    /**
     * get url with version.
     *
     * @param context
     *            Context
     * @param version
     *            int
     * @return url
     */
    public String buildUrl(Context context, int version) {
        // The pattern has escaped braces, as in a regular expression. For a template ending in
        // "/v{0}", version 12 gives "/v12", while 0 or 1000 gives "/v". Only 1 to 999 is
        // substituted.
        String baseUrl = UrlConfig.getInstance().getUrlTemplate(context, version);
        // the placeholder {0} is replaced by the version, or removed when the version is out of range
        return StringUtil.replacePlaceholders(baseUrl,
                new String[] { "\\{0\\}", 1 <= version && version <= 999 ? String.valueOf(version) : "" });
    }

}
