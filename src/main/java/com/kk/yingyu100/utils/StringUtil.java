/*
 * String helpers centred on URLs: reading, replacing or stripping the host after "://", and
 * setting query parameters with UTF-8 encoding, plus time formatting and MD5 hex digests.
 * appendRandomParam and addCommonParams both go through setUrlParameter, so each inherits its rule
 * of removing an earlier "&name=" before appending. Host parsing takes everything between "://"
 * and the next "/", so a port stays inside the host.
 */
package com.kk.yingyu100.utils;

import android.util.Log;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.Random;

public class StringUtil
{
  private static final String LOG_TAG = "StrUtil";
  
  public static String resolveUrl(String originalUrl, String baseUrl)
  {
      if(originalUrl == null || originalUrl.length()<1
          || baseUrl == null || baseUrl.length()<1)
      {
          return originalUrl;
      }
      
      if(originalUrl.startsWith("/"))
      {
          originalUrl = "http://" + baseUrl + originalUrl;
      }
      
      return originalUrl;
  }
  
  public static String getHost(String url)
  {
      if(url == null || url.length()<1)
      {
          return null;
      }
      
      int index = url.indexOf("://");
      if(index < 0)
      {
          return null;
      }
      
      index += 3;
      int end = url.indexOf("/", index);
      if(end < 0)
      {
          end = url.length();
      }
      return url.substring(index, end);
  }
  
  public static String replaceHost(String url, String newHost)
  {
      if(url == null || url.length()<1)
      {
          return url;
      }
      
      if(url.startsWith("/"))
      {
           return "http://" + newHost + url;
      }
      
      int index = url.indexOf("://");
      if(index < 0)
      {
          return url;
      }
      
      index += 3;
      StringBuffer sb = new StringBuffer();
      sb.append(url.substring(0, index));
      sb.append(newHost);
      
      int end = url.indexOf("/", index);
      if(end < 0)
      {
          return sb.toString();
      }
      
      sb.append(url.substring(end));
      return sb.toString();
  }
  
  public static String removeHostPrefix(String url, String host)
  {
      if(url == null || url.length()<1)
      {
          return url;
      }
      
      int index = url.indexOf("://");
      if(index < 0)
      {
          return url;
      }
      
      if(host == null || host.length()<1)
      {
          index += 3;
          int end = url.indexOf("/", index);
          if(end >= 0)
          {
              url = url.substring(end);
          }
      }
      else
      {
          index += 3;
          if(index == url.indexOf(host, index))
          {
              url = url.substring(index+host.length());
          }
      }
      return url;
  }
  
  /**
   * Drops an existing "&name=" occurrence and everything up to the next "&", then
   * appends "name=encoded value" with "?" or "&". A parameter that directly follows "?" is not
   * matched and gets appended again.
   */
  public static String setUrlParameter(String url, String paramName, String paramValue)
  {
      if(url == null || url.length()<1
          || paramName == null || paramName.length()<1
          || paramValue == null)
      {   
          Log.e(LOG_TAG, "Invalid param. url: "+url + ", paramName: "+paramName + ", paramValue: "+paramValue);
          return url;
      }
       
      // Capacity is only a hint that allows three chars per value char for percent-encoding; the
      // buffer grows if more is needed.
      StringBuffer sb = new StringBuffer(url.length()+paramName.length()+paramValue.length()*3+20);
      String fullParamName = "&"+paramName+"=";
      int index = url.indexOf(fullParamName);
      if(index>=0)
      {
          sb.append(url.substring(0,index));
          int end = url.indexOf("&",index+paramName.length());
          if(end >=0)
          {
              sb.append(url.substring(end));
          }
      }
      else
      {
          sb.append(url);
      }
      
      // Drops the leading "&" so the separator chosen below can be "?" or "&".
      fullParamName = fullParamName.substring(1);
      
      if(sb.length()>0)
      {
          sb.charAt(sb.length()-1);
      }
      
      if(sb.indexOf("?")>=0)
      {
          sb.append('&');
      }
      else
      {
          sb.append('?');
      }
      
      sb.append(fullParamName);
      sb.append(urlEncode(paramValue));
      url = sb.toString();
   
      return url;
  }
  
  public static String formatTime(int min, int sec)
  {
      // Each field is zero-padded to two digits only: (5, 7) gives "05:07", while 125 minutes
      // print in full as "125:07".
      StringBuffer buf = new StringBuffer(10);
      if(min < 10)
      {
          buf.append("0");
      }
      buf.append(Integer.toString(min));
      buf.append(":");
      if(sec<10)
      {
          buf.append("0");
      }
      buf.append(Integer.toString(sec));
      return buf.toString();
  }
  
  public static String urlEncode(String input)
  {
      // Null and empty input come back as given; on an encoding failure the original text is
      // returned.
      if(input==null || input.length()<1)
      {
          return input;
      }
      try
      {
          // URLEncoder writes spaces as "+".
          input = URLEncoder.encode(input, "UTF-8");
      } catch (Exception e)
      {
          Log.e(LOG_TAG, "Exception ", e);
      }
      
      return input;
  }
  
  public static String urlDecode(String input)
  {
      // Same contract as urlEncode: null, empty or undecodable input comes back unchanged.
      if(input==null || input.length()<1)
      {
          return input;
      }
      try
      {
          input = URLDecoder.decode(input, "UTF-8");
      } catch (Exception e)
      {
          Log.e(LOG_TAG, "Exception ", e);
      }
      
      return input;
  }

  private static final char[] hexDigits = { '0', '1', '2', '3', '4', '5', '6', '7',
          '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };
  
  public static final byte[] CDATA_START = {'<', '!', '[', 'C', 'D', 'A', 'T', 'A', '['};
  public static final byte[] CDATA_END = {']', ']', '>'};

  public static final String md5(String str)
  {
      String result = null;
      try
      {
          // getBytes uses the platform default charset; a null str throws inside the try and
          // yields a null result.
          byte[] strTemp = str.getBytes();
          MessageDigest mdTemp = MessageDigest.getInstance("MD5");
          mdTemp.update(strTemp);
          byte[] md = mdTemp.digest();
          int j = md.length;
          char charStr[] = new char[j * 2];
          int k = 0;
          for (int i = 0; i < j; i++)
          {
              byte byte0 = md[i];
              // Each digest byte becomes two uppercase hex chars; for byte -1 (0xFF) the
              // sign-extended shift still masks to 15, giving "FF", so the 16-byte digest yields
              // 32 chars.
              charStr[k++] = hexDigits[byte0 >>> 4 & 0xf];
              charStr[k++] = hexDigits[byte0 & 0xf];
          }
          result = new String(charStr);

      } catch (Exception e)
      {
          e.printStackTrace();
      }
      
      return result;
  }
  
  private static Random random = new Random(Integer.MAX_VALUE);
  
  public static String appendRandomParam(String url)
  {
      return setUrlParameter(url, "random", ""+nextRandom());
  }
  
  /**
   * Adds the parameters every request of the app carries: platform, app version and channel.
   */
  public static String addCommonParams(String url)
  {
      url = setUrlParameter(url, "platform", "android");
      url = setUrlParameter(url, "appVer", AppConfig.versionName);
      return setUrlParameter(url, "channel", AppUtils.getChannel(AppConfig.context));
  }

  private static int nextRandom()
  {
      return random.nextInt();
  }
  
  public static final String XML_DECLARATION = "<?xml version=\"1.0\" encoding=\"utf-8\"?>";
}
