// Stand-in for the app's backend (not available here): the answer to one apiType.
package server;

import com.obtanor.juhan.model.BaseResponse;

/**
 * Answers one apiType. The reply (a CommonResponse from Call.ok / Call.fail, or another
 * BaseResponse such as AppUpgradeResponse) goes back as CryptoUtil-encrypted JSON.
 */
public interface ApiHandler {

    BaseResponse handle(Call call) throws Exception;
}
