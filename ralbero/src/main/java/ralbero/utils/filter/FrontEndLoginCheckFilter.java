/*
 * Guards configured URL patterns so only logged-in users reach them, running once per request.
 * Exclude patterns are checked first and always pass; a request matching a check pattern without a
 * user id in the session can log in from a tk token plus a pgp signature, which sets the session
 * cookie to tk and redirects to the same URL without those two parameters. Otherwise it stores a
 * return URL in the session and redirects to the login page. URL patterns and the login page come
 * from filter init parameters or the setters.
 */
package ralbero.utils.filter;

import java.io.IOException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.BeanWrapper;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.web.ServerProperties;
import org.springframework.core.Ordered;
import org.springframework.core.annotation.Order;
import org.springframework.util.AntPathMatcher;
import org.springframework.util.PathMatcher;
import org.springframework.web.filter.OncePerRequestFilter;

import ralbero.utils.GlobalContants;

/**
 * Places this filter 51 steps after the highest precedence, so lower-offset filters run before it.
 */
@Order(Ordered.HIGHEST_PRECEDENCE + 51)
public class FrontEndLoginCheckFilter extends OncePerRequestFilter {

    /**
     * Used both as the redirect target and as a pattern to recognise a request for the login page
     * itself.
     */
    private String loginUrl;

    private String defaultSuccessUrl;

    /**
     * Comma-separated Ant patterns; left empty, no URL requires login.
     */
    private String[] checkUrls = {};

    private String[] excludeUrls = {};

    PathMatcher matcher = new AntPathMatcher();

    /**
     * SimpleDateFormat is not thread-safe, so each request thread lazily creates and keeps its own
     * instance.
     */
    ThreadLocal<SimpleDateFormat> formatter = new ThreadLocal<SimpleDateFormat>();

    /**
     * Supplies the session cookie name and attributes copied onto the cookie set from tk.
     */
    @Autowired
    ServerProperties serverProperties;

    @Override
    protected void doFilterInternal(HttpServletRequest request,
                                    HttpServletResponse response, FilterChain filterChain)
            throws ServletException, IOException {

        String requestUrl = request.getRequestURI();

        // 排除名单，排除URL不做 登录效验
        for (String excludeUrl : excludeUrls) {
            // An exclude match wins even if the URL also matches a check pattern.
            if (matcher.match(excludeUrl, requestUrl)) {
                filterChain.doFilter(request, response);
                return;
            }
        }

        // 检查名单，检查URL，必须是登录后访问，
        boolean checkFlag = false;
        for (String checkUrl : checkUrls) {
            if (matcher.match(checkUrl, requestUrl)) {
                checkFlag = true;
                break;
            }


        }

        // Requests matching no check pattern skip authentication and fall through to the chain.
        if (checkFlag) {
            Object sessionUserId = request.getSession()
                    .getAttribute(GlobalContants.SESSION_USER_ID);

            // A present but blank user id is treated the same as no login.
            if(sessionUserId==null || StringUtils.isBlank(sessionUserId.toString())){
                //不存在登陆用户，尝试从请求参数tk/pgp中提取登陆信息
                String tk  = request.getParameter(GlobalContants.LOGIN_TK_KEY);
                String pgp  = request.getParameter(GlobalContants.LOGIN_PGP_KEY);
                // Both tk and pgp must be non-blank to try token login; otherwise the request goes
                // to the login redirect below.
                if(StringUtils.isNoneBlank(tk) && StringUtils.isNotBlank(pgp)){
                    tk=tk.trim();
                    pgp=pgp.trim();
                    // 验证pgp的合法性
                    Date today = new Date();
                    // Yesterday is exactly 24 hours back, so a signature made with the previous
                    // day's date is still accepted.
                    Date yesterday = new Date(today.getTime() - 24 * 60 * 60 * 1000);
                    SimpleDateFormat sdf = formatter.get();
                    if(sdf==null) {
                        sdf = new SimpleDateFormat(GlobalContants.LOGIN_PGP_MD5_SALT_KEY);
                        formatter.set(sdf);
                    }

                    String ctoday  = sdf.format(today);
                    String cyesterday  = sdf.format(yesterday);
                    // pgp must equal the hex MD5 of tk followed by today's or yesterday's date in
                    // the MM-dd:yyyy pattern; any other value falls through to the login redirect.
                    if( StringUtils.equals(pgp,DigestUtils.md5Hex(tk+ctoday)) ||
                            StringUtils.equals(pgp,DigestUtils.md5Hex(tk+cyesterday)) ){
                        // 验证成功，写cookie

                        Cookie cookie = new Cookie(serverProperties.getSession().getCookie().getName(),tk.trim());
                        // Only configured attributes are copied; unset ones keep the servlet
                        // cookie defaults.
                        ServerProperties.Session.Cookie cookieProperties = serverProperties.getSession().getCookie();
                        if (cookieProperties.getHttpOnly() != null) {
                            cookie.setHttpOnly(cookieProperties.getHttpOnly());
                        }
                        if (cookieProperties.getDomain() != null) {
                            cookie.setDomain(cookieProperties.getDomain());
                        }
                        if (cookieProperties.getMaxAge() != null) {
                            cookie.setMaxAge(cookieProperties.getMaxAge());
                        }
                        // Secure is set only when configured as true; null or false leave the
                        // cookie default.
                        if (Boolean.TRUE.equals(cookieProperties.getSecure())) {
                            cookie.setSecure(cookieProperties.getSecure());
                        }
                        if (cookieProperties.getPath() != null) {
                            cookie.setPath(cookieProperties.getPath());
                        }
                        response.addCookie(cookie);

                        // Rebuilds the URL from the parameter map without tk and pgp, so the
                        // redirect does not carry them again; the first pair gets '?', later ones
                        // '&', and every value of a repeated name is added. For ?a=1&tk=x&pgp=y
                        // the redirect is to ?a=1.
                        StringBuffer backRequestUrl = request.getRequestURL();
                        Boolean firstFlag = true;
                        Map<String,String[]> map = request.getParameterMap();
                        for (String name : map.keySet()) {
                            if(StringUtils.equals(GlobalContants.LOGIN_TK_KEY,name) ||
                                    StringUtils.equals(GlobalContants.LOGIN_PGP_KEY,name) ){ continue; }
                            for (String value : map.get(name)) {
                                if(firstFlag){
                                    backRequestUrl.append("?"+URLEncoder.encode(name,"UTF-8")+"="+URLEncoder.encode(value,"UTF-8"));
                                    firstFlag=false;
                                }else{
                                    backRequestUrl.append("&"+URLEncoder.encode(name,"UTF-8")+"="+URLEncoder.encode(value,"UTF-8"));
                                }
                            }
                        }

                        // The redirect returns the client to the page with the tk cookie set; the
                        // session user id is not set here.
                        response.sendRedirect(backRequestUrl.toString());
                        return ;
                    }

                }

                // A non-GET request cannot be replayed by a redirect, so after login the user goes
                // to defaultSuccessUrl instead.
                if(request.getMethod()!=null &&
                        !"get".equals(request.getMethod().toLowerCase().trim()) ){
                    //只处理页面，的去登陆后跳转，其他无法跳转
                    request.getSession().setAttribute(GlobalContants.SESSION_LOGIN_BACK_URL,
                            defaultSuccessUrl);
                }else if(matcher.match(loginUrl, requestUrl)){
                    //如果跳转到登陆页面,直接登陆到默认地址
                    request.getSession().setAttribute(GlobalContants.SESSION_LOGIN_BACK_URL,
                            defaultSuccessUrl);
                }else{
                    //重新拼接URL(可能会有参数)
                    StringBuffer url = request.getRequestURL();
                    // getRequestURL omits the query string, so it is appended by hand to keep the
                    // page's parameters.
                    if(request.getQueryString()!=null){
                        url.append('?');
                        url.append(request.getQueryString());
                    }
                    request.getSession().setAttribute(GlobalContants.SESSION_LOGIN_BACK_URL,
                            url.toString());
                }
                // Every branch above stores a back URL before this redirect.
                response.sendRedirect(loginUrl);
                return;
            }
        }

        filterChain.doFilter(request, response);
    }

    /**
     * Runs during filter initialisation; each init parameter replaces the current value only when
     * it is present.
     */
    @Override
    protected void initBeanWrapper(BeanWrapper bw) throws BeansException {
        super.initBeanWrapper(bw);
        if(getFilterConfig().getInitParameter("loginUrl")!=null){
            setLoginUrl(getFilterConfig().getInitParameter("loginUrl"));
        }
        if(getFilterConfig().getInitParameter("checkUrls")!=null){
            setCheckUrls(getFilterConfig().getInitParameter("checkUrls"));
        }
        if(getFilterConfig().getInitParameter("excludeUrls")!=null){
            setExcludeUrls(getFilterConfig().getInitParameter("excludeUrls"));
        }

        if(getFilterConfig().getInitParameter("defaultSuccessUrl")!=null){
            setDefaultSuccessUrl(getFilterConfig().getInitParameter("defaultSuccessUrl"));
        }
    }

    /**
     * A blank login URL throws at configuration time rather than failing on the first redirect.
     */
    public void setLoginUrl(String loginUrl) {
        if(StringUtils.isNotBlank(loginUrl))
            this.loginUrl = loginUrl;
        else
            throw new RuntimeException("未配置登录url");
    }

    public void setDefaultSuccessUrl(String defaultSuccessUrl) {
        this.defaultSuccessUrl = defaultSuccessUrl;
    }

    /**
     * Split on commas with no trimming, so spaces around a comma stay in the pattern; a blank
     * value keeps the previous array.
     */
    public void setCheckUrls(String checkUrls) {
        if(StringUtils.isNotBlank(checkUrls))
            this.checkUrls = checkUrls.split(",");
    }

    public void setExcludeUrls(String excludeUrls) {
        if(StringUtils.isNotBlank(excludeUrls))
            this.excludeUrls = excludeUrls.split(",");
    }

}
