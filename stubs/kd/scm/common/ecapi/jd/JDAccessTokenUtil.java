// Stand-in for the kd.scm.common module: JD sign-in (token request); no network, the answer is derived from the inputs.
package kd.scm.common.ecapi.jd;

import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.UUID;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.servicehelper.TimeServiceHelper;

public class JDAccessTokenUtil {

    /**
     * {"success": "true", "resultMessage": "", "result": {"refresh_token", "refresh_token_expires" (epoch millis, a year ahead)}}
     * when user, password, client id and secret are all given; else {"success": "false", "resultMessage": why}.
     */
    public static String getJDTokenJSON(String user, String pwd, String tenantId, String clientId, String secret) {
        JSONObject json = new JSONObject();
        if (StringUtils.isBlank(user) || StringUtils.isBlank(pwd) || StringUtils.isBlank(clientId) || StringUtils.isBlank(secret)) {
            json.put("success", "false");
            json.put("resultMessage", "user, password, client_id and client_secret are required");
            return json.toJSONString();
        }
        Calendar expires = Calendar.getInstance();
        expires.setTime(TimeServiceHelper.now());
        expires.add(Calendar.YEAR, 1);
        JSONObject result = new JSONObject();
        String seed = String.join("|", user, pwd, tenantId, clientId, secret);
        result.put("refresh_token", UUID.nameUUIDFromBytes(seed.getBytes(StandardCharsets.UTF_8)).toString().replace("-", ""));
        result.put("refresh_token_expires", String.valueOf(expires.getTimeInMillis()));
        json.put("success", "true");
        json.put("resultMessage", "");
        json.put("result", result);
        return json.toJSONString();
    }
}
