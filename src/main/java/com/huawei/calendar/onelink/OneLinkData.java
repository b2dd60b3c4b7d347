/*
 * Plain data tree describing services, each with an id, a business type, and the apps that provide
 * it. Every class here has only private fields with getters and setters and the default
 * constructor, so callers build it field by field. Each app entry carries two link sets of the
 * same shape, serviceLink and serviceUnLink. Each set can hold a web URL, a DeepLinkBean, a
 * QuickAppBean and a FaLinkBean.
 */
package com.huawei.calendar.onelink;

import java.util.List;

public class OneLinkData {

    /**
     * Stays null until setOneLinkSrvList is called; the setter stores the given list itself, not a
     * copy.
     */
    private List<OneLinkSrvListBean> oneLinkSrvList;

    public List<OneLinkSrvListBean> getOneLinkSrvList() {
        return oneLinkSrvList;
    }

    public void setOneLinkSrvList(List<OneLinkSrvListBean> oneLinkSrvListBeans) {
        this.oneLinkSrvList = oneLinkSrvListBeans;
    }

    /**
     * One service entry: its id, its metadata, and the apps that offer it.
     */
    public static class OneLinkSrvListBean {

        private String serviceId;
        private ServiceMetaBean serviceMeta;
        /**
         * Null until set, like every reference field in these classes; the setter keeps the
         * caller's list object.
         */
        private List<AppListBean> appList;

        public String getServiceId() {
            return serviceId;
        }

        public void setServiceId(String serviceId) {
            this.serviceId = serviceId;
        }

        public ServiceMetaBean getServiceMeta() {
            return serviceMeta;
        }

        public void setServiceMeta(ServiceMetaBean serviceMeta) {
            this.serviceMeta = serviceMeta;
        }

        public List<AppListBean> getAppList() {
            return appList;
        }

        public void setAppList(List<AppListBean> appListBeans) {
            this.appList = appListBeans;
        }

        /**
         * Wraps a single business type string; its getter and setter keep the field's spelling,
         * bussinessType.
         */
        public static class ServiceMetaBean {

            private String bussinessType;

            public String getBussinessType() {
                return bussinessType;
            }

            public void setBussinessType(String bussinessType) {
                this.bussinessType = bussinessType;
            }
        }

        /**
         * One app that provides the service, identified by an ability id and a package name, with
         * two link sets held in serviceLink and serviceUnLink.
         */
        public static class AppListBean {

            private String abilityId;
            private String appPkg;
            private ServiceUnLinkBean serviceUnLink;
            private ServiceLinkBean serviceLink;

            public String getAbilityId() {
                return abilityId;
            }

            public void setAbilityId(String abilityId) {
                this.abilityId = abilityId;
            }

            public String getAppPkg() {
                return appPkg;
            }

            public void setAppPkg(String appPkg) {
                this.appPkg = appPkg;
            }

            public ServiceLinkBean getServiceLink() {
                return serviceLink;
            }

            public void setServiceLink(ServiceLinkBean serviceLink) {
                this.serviceLink = serviceLink;
            }

            public ServiceUnLinkBean getServiceUnLink() {
                return serviceUnLink;
            }

            public void setServiceUnLink(ServiceUnLinkBean serviceUnLink) {
                this.serviceUnLink = serviceUnLink;
            }

            /**
             * Has the same four fields and accessors as ServiceLinkBean; the two differ only by
             * type and by which AppListBean field holds them.
             */
            public static class ServiceUnLinkBean {

                /**
                 * Stored as a plain string; nothing in this class parses or validates it.
                 */
                private String webURL;
                private DeepLinkBean deepLink;
                private QuickAppBean quickApp;
                private FaLinkBean faLink;

                public String getWebURL() {
                    return webURL;
                }

                public void setWebURL(String webURL) {
                    this.webURL = webURL;
                }

                public DeepLinkBean getDeepLink() {
                    return deepLink;
                }

                public void setDeepLink(DeepLinkBean deepLink) {
                    this.deepLink = deepLink;
                }

                public QuickAppBean getQuickApp() {
                    return quickApp;
                }

                public void setQuickApp(QuickAppBean quickApp) {
                    this.quickApp = quickApp;
                }

                public FaLinkBean getFaLink() {
                    return faLink;
                }

                public void setFaLink(FaLinkBean faLink) {
                    this.faLink = faLink;
                }
            }

            /**
             * Link targets stored in AppListBean.serviceLink: a web URL plus deep link, quick app
             * and FaLinkBean entries, any of which may stay null.
             */
            public static class ServiceLinkBean {

                private String webURL;
                private DeepLinkBean deepLink;
                private QuickAppBean quickApp;
                private FaLinkBean faLink;

                public String getWebURL() {
                    return webURL;
                }

                public void setWebURL(String webURL) {
                    this.webURL = webURL;
                }

                public DeepLinkBean getDeepLink() {
                    return deepLink;
                }

                public void setDeepLink(DeepLinkBean deepLink) {
                    this.deepLink = deepLink;
                }

                public QuickAppBean getQuickApp() {
                    return quickApp;
                }

                public void setQuickApp(QuickAppBean quickApp) {
                    this.quickApp = quickApp;
                }

                public FaLinkBean getFaLink() {
                    return faLink;
                }

                public void setFaLink(FaLinkBean faLink) {
                    this.faLink = faLink;
                }
            }

            /**
             * Describes an app link: the URL, the target app's name and package, and two numeric
             * minimums. The class only stores these values and compares them against nothing.
             */
            public static class DeepLinkBean {
                private String url;
                private String appName;
                private String appPackage;
                /**
                 * Both minimums are longs that read 0 until their setters are called.
                 */
                private long minVersion;
                private long minAndroidAPILevel;

                public void setUrl(String url) {
                    this.url = url;
                }

                public String getUrl() {
                    return url;
                }

                public void setAppName(String appName) {
                    this.appName = appName;
                }

                public String getAppName() {
                    return this.appName;
                }

                public void setAppPackage(String appPackage) {
                    this.appPackage = appPackage;
                }

                public String getAppPackage() {
                    return this.appPackage;
                }

                public void setMinVersion(long minVersion) {
                    this.minVersion = minVersion;
                }

                public long getMinVersion() {
                    return this.minVersion;
                }

                public void setMinAndroidAPILevel(long minAndroidAPILevel) {
                    this.minAndroidAPILevel = minAndroidAPILevel;
                }

                public long getMinAndroidAPILevel() {
                    return this.minAndroidAPILevel;
                }
            }

            /**
             * Holds a URL, an rpk package name and two minimum numbers, minPlatformVersion and
             * minVersion; both numbers read 0 until set, and the class only stores them.
             */
            public static class QuickAppBean {
                private String url;
                private long minPlatformVersion;
                private long minVersion;
                private String rpkPkgName;

                public void setUrl(String url) {
                    this.url = url;
                }

                public String getUrl() {
                    return url;
                }

                public void setMinPlatformVersion(long minPlatformVersion) {
                    this.minPlatformVersion = minPlatformVersion;
                }

                public long getMinPlatformVersion() {
                    return this.minPlatformVersion;
                }

                public void setMinVersion(long minVersion) {
                    this.minVersion = minVersion;
                }

                public long getMinVersion() {
                    return this.minVersion;
                }

                public void setRpkPkgName(String rpkPkgName) {
                    this.rpkPkgName = rpkPkgName;
                }

                public String getRpkPkgName() {
                    return this.rpkPkgName;
                }
            }

            /**
             * Four strings: target package, module and service names plus faParam. All stay null
             * until set and are returned exactly as stored.
             */
            public static class FaLinkBean {
                private String faParam;
                private String packageName;
                private String serviceName;
                private String moduleName;

                public void setPackageName(String packageName) {
                    this.packageName = packageName;
                }

                public String getPackageName() {
                    return this.packageName;
                }

                public void setServiceName(String serviceName) {
                    this.serviceName = serviceName;
                }

                public String getServiceName() {
                    return this.serviceName;
                }

                public void setModuleName(String moduleName) {
                    this.moduleName = moduleName;
                }

                public String getModuleName() {
                    return this.moduleName;
                }

                public void setFaParam(String faParam) {
                    this.faParam = faParam;
                }

                public String getFaParam() {
                    return this.faParam;
                }
            }
        }
    }
}
