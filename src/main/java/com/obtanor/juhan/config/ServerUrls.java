/*
 * Builds the app's server endpoints from one host address and stores them in AppConfig statics,
 * with the FAQ address also copied into BaseConfig.helpPage. applyCompanyId then rewrites the
 * upload and module URLs using the signed-in company's id. It depends on configureServerUrls
 * having set those two fields first.
 */
package com.obtanor.juhan.config;

import com.obtanor.juhan.App;
import com.obtanor.juhan.model.bean.BaseConfig;
import com.obtanor.sdk.base.AppConfig;

public class ServerUrls {

    /**
     * Every URL uses the http scheme and hostAddress exactly as given.
     */
    public static void configureServerUrls(String hostAddress) {
        AppConfig.serviceUrl = String.format("http://%s/api/service", hostAddress);
        AppConfig.appUrl = String.format("http://%s/api/app", hostAddress);
        AppConfig.uploadUrl = String.format("http://%s/upload/0/", hostAddress);
        AppConfig.faqUrl = String.format("http://%s/Help/Faq", hostAddress);
        BaseConfig.helpPage = AppConfig.faqUrl;
        AppConfig.securityUrl = String.format("http://%s/Help/Security", hostAddress);
        AppConfig.feedbackUrl = String.format("http://%s/Help/Feedback", hostAddress);
        AppConfig.serviceTermsUrl = String.format("http://%s/Help/ServiceTerms", hostAddress);
        AppConfig.privacyPolicyUrl = String.format("http://%s/Help/PrivacyPolicy", hostAddress);
        AppConfig.versionUrl = String.format("http://%s/Features/Version", hostAddress);
        AppConfig.moduleUrl = String.format("http://%s/Features/Module?c=0", hostAddress);
    }

    public static void applyCompanyId() {
        // Defaults to 0 when no one is signed in.
        long companyId = 0;
        if (App.getLoginToken() != null) {
            companyId = App.getLoginToken().getCompanyId();
        }
        // Calls replace on the stored values, so a null uploadUrl or moduleUrl makes this throw.
        AppConfig.uploadUrl = AppConfig.uploadUrl.replace("/0/",
                String.format("", companyId));
        AppConfig.moduleUrl = AppConfig.moduleUrl.replace("", String.format("", companyId));
    }

}
