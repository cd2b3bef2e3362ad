/*
 * Drives the autowired FrontEndLoginCheckFilter directly with mock requests. request builds a
 * request, and every query pair must contain "=", or split()[1] throws. filter gives each call a
 * fresh response and chain, so assertions always read the latest call. A non-null
 * chain.getRequest() means the filter passed the request on. backUrl reads the URL the filter
 * saved in the session before redirecting to login.
 */
package ralbero.utils.filter;

import static org.assertj.core.api.Assertions.assertThat;

import java.text.SimpleDateFormat;
import java.util.Date;

import javax.servlet.http.Cookie;

import org.apache.commons.codec.digest.DigestUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.mock.web.MockFilterChain;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.test.context.junit4.SpringRunner;

import ralbero.utils.GlobalContants;

/**
 * The filter as the example registers it: Tomcat initialises it with the example's init parameters.
 */
@RunWith(SpringRunner.class)
@SpringBootTest(classes = FrontEndLoginCheckFilterExample.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT,
        properties = "server.session.cookie.name=SESSION_TK")
public class FrontEndLoginCheckFilterTest {

    @Autowired
    FrontEndLoginCheckFilter filter;

    private MockHttpServletResponse response;

    private MockFilterChain chain;

    private MockHttpServletRequest request(String method, String uri, String query) {
        MockHttpServletRequest request = new MockHttpServletRequest(method, uri);
        request.setQueryString(query);
        for (String pair : query == null ? new String[0] : query.split("&")) {
            request.addParameter(pair.split("=")[0], pair.split("=")[1]);
        }
        return request;
    }

    private MockHttpServletRequest filter(MockHttpServletRequest request) throws Exception {
        response = new MockHttpServletResponse();
        chain = new MockFilterChain();
        filter.doFilter(request, response, chain);
        return request;
    }

    private Object backUrl(MockHttpServletRequest request) {
        return request.getSession().getAttribute(GlobalContants.SESSION_LOGIN_BACK_URL);
    }

    @Test
    public void checkedUrlWithoutLoginRedirectsToLogin() throws Exception {
        MockHttpServletRequest get = filter(request("GET", "/member/orders", "id=1"));
        assertThat(response.getRedirectedUrl()).isEqualTo("/login");
        assertThat(chain.getRequest()).isNull();
        assertThat(backUrl(get)).isEqualTo("http://localhost/member/orders?id=1");

        MockHttpServletRequest post = filter(request("POST", "/member/orders", null));
        assertThat(response.getRedirectedUrl()).isEqualTo("/login");
        // A POST has no URL worth returning to, so the back URL becomes the configured
        // defaultSuccessUrl.
        assertThat(backUrl(post)).isEqualTo("/member/home");
    }

    @Test
    public void excludedUncheckedAndLoggedInRequestsPass() throws Exception {
        // This path matches checkUrls but also excludeUrls, and the exclusion lets it through
        // without a login.
        filter(request("GET", "/member/public/news", null));
        assertThat(chain.getRequest()).isNotNull();

        filter(request("GET", "/about", null));
        assertThat(chain.getRequest()).isNotNull();

        MockHttpServletRequest loggedIn = request("GET", "/member/orders", null);
        // A session holding SESSION_USER_ID counts as logged in.
        loggedIn.getSession().setAttribute(GlobalContants.SESSION_USER_ID, "42");
        filter(loggedIn);
        assertThat(chain.getRequest()).isNotNull();
    }

    @Test
    public void validTkAndPgpWriteTheSessionCookie() throws Exception {
        // pgp is the MD5 hex of tk followed by today's date, formatted with the pattern held in
        // LOGIN_PGP_MD5_SALT_KEY.
        String today = new SimpleDateFormat(GlobalContants.LOGIN_PGP_MD5_SALT_KEY).format(new Date());
        filter(request("GET", "/member/orders", "id=1&tk=abc&pgp=" + DigestUtils.md5Hex("abc" + today)));
        Cookie cookie = response.getCookie("SESSION_TK");
        assertThat(cookie.getValue()).isEqualTo("abc");
        // A valid pair writes tk into the SESSION_TK cookie and redirects to the request URL
        // without tk and pgp.
        assertThat(response.getRedirectedUrl()).isEqualTo("http://localhost/member/orders?id=1");

        // Without today's date in the digest, the pair is rejected: no cookie is set and the
        // request goes to login.
        filter(request("GET", "/member/orders", "tk=abc&pgp=" + DigestUtils.md5Hex("abc")));
        assertThat(response.getCookie("SESSION_TK")).isNull();
        assertThat(response.getRedirectedUrl()).isEqualTo("/login");
    }
}
