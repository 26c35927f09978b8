package app.device;

import com.oplus.stdid.bean.ApiResult;
import com.oplus.stdid.bean.AppDeveloperResponse;

import q0.a_2;

/**
 * Its field b is read as the Type when parsing ApiResult<AppDeveloperResponse> responses.
 */
public final class ApiResultTypeToken extends a_2<ApiResult<AppDeveloperResponse>> {}
