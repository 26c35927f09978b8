package app.device;

import com.oplus.stdid.bean.ApiResult;
import com.oplus.stdid.bean.AppDeveloperResponse;

import com.google.gson.reflect.TypeToken;

/**
 * Its type is read when parsing ApiResult<AppDeveloperResponse> responses.
 */
public final class ApiResultTypeToken extends TypeToken<ApiResult<AppDeveloperResponse>> {}
