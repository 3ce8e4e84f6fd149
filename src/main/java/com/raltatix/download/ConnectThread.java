/*
 * Probes a download address on a background thread and reports what it found through a listener.
 * The request carries the entry's stored headers. A VideoLocation header makes the code read a
 * JSON body with a new url and headers and request again. On a 200 reply it works out whether
 * ranges are allowed, reads the body length, and checks the first bytes for an #EXTM3U tag. A
 * playlist is read in full, written to disk with local numbered names, and its resolved addresses
 * are passed on. The run may change the entry's url, fileName and filePath.
 */
package com.raltatix.download;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class ConnectThread implements Runnable{

    /**
     * contentLength is -1 when unknown; for a playlist it is the entry count minus one.
     * m3uDownloadUrls stays empty unless the resource is a playlist.
     */
    interface ConnectListener{
        void onConnected(boolean isRange, int contentLength,boolean isM3u, ArrayList<String> m3uDownloadUrls);
        void onConnectedError(Exception e);
    }

    public ConnectThread(DownloadEntry downloadEntry, ConnectListener connectListener) {
        this.downloadEntry = downloadEntry;
        this.connectListener = connectListener;
    }

    private DownloadEntry downloadEntry;
    private ConnectListener connectListener;

    @Override
    public void run() {
        // Declared outside the try so the finally block can close whichever response was made
        // last.
        Response response = null;
        try {
            OkHttpClient client = DownloadRequestUtils.getInstance().getOkHttpClient();
            Request.Builder request = new Request.Builder().url(downloadEntry.url);

            if (downloadEntry.url.indexOf("127.0.0.1")==-1
                    || downloadEntry.url.indexOf("resource.m3u8?")==-1){
                // Once any Accept-Encoding header is set, OkHttp adds no gzip header of its own,
                // so the length it reports is that of the raw bytes.
                request.addHeader("Accept-Encoding", "");
            }

            Map<String, String> headers = Downloadtool.stringtoMap(downloadEntry.mapJsonString);
            if (headers!=null && headers.size()>0){
                Iterator<Map.Entry<String, String>> entries = headers.entrySet().iterator();
                while (entries.hasNext()) {
                    Map.Entry<String, String> entry = entries.next();
                    // Accept-Encoding from the stored headers is skipped, so it never overrides
                    // the value set above.
                    if (entry.getKey()==null || !entry.getKey().toLowerCase().equals("accept-encoding")) {
                        request.addHeader(entry.getKey(), entry.getValue());
                    }
                }
            }

            response = client.newCall(request.build()).execute();

            //1.首先通过VideoLocation头获取下载地址
            if (response.header("VideoLocation")!=null){
                // The body must be JSON holding "url" and, optionally, a "heads" array.
                JSONObject jsonObject = new JSONObject(response.body().string());
                downloadEntry.url = jsonObject.optString("url");
                Request.Builder _request = new Request.Builder().url(downloadEntry.url);
                if (jsonObject.optJSONArray("heads")!=null && jsonObject.optJSONArray("heads").length()>0){
                    JSONArray jsonArray = jsonObject.optJSONArray("heads");
                    // A non-empty "heads" array replaces the stored headers entirely; without one,
                    // the stored headers are sent again to the new url.
                    headers = new HashMap<>();
                    for (int i=0;i<jsonArray.length();i++){
                        // Each entry has the form name$$$value.
                        String[] temp = jsonArray.opt(i).toString().split("\\$\\$\\$");
                        headers.put(temp[0],temp[1]);
                    }
                }
                if (headers!=null && headers.size()>0){
                    Iterator<Map.Entry<String, String>> entries = headers.entrySet().iterator();
                    while (entries.hasNext()) {
                        Map.Entry<String, String> entry = entries.next();
                        if (!entry.getKey().toLowerCase().equals("accept-encoding")){
                            _request.addHeader(entry.getKey(),entry.getValue());
                        }
                    }
                }
                response = client.newCall(_request.build()).execute();
            }

            //2.连接测试响应头
            int code = response.code();
            Boolean boolean_isRange = false;
            if (code == 200) {
                // Parts can be fetched separately only when the header says "bytes".
                if (response.header("accept-ranges") != null && response.header("accept-ranges").toLowerCase().equals("bytes")) {
                    //支持range 多线程
                    boolean_isRange = true;
                } else {
                    //不支持range 单线程
                    boolean_isRange = false;
                }
                // contentLength() is -1 when the length is unknown. A length past the int range of
                // the entry's fields counts as unknown too, so the file comes whole in one part.
                int contentLength = response.body().contentLength() > Integer.MAX_VALUE ? -1 : (int) response.body().contentLength();
                // Ranges need a known positive length, so without one the file is fetched whole.
                if (boolean_isRange && contentLength <= 0) boolean_isRange = false;

                //3.判断是否是m3u8资源(固定判断)
                InputStream inputStream = response.body().byteStream();

                //读取文件流
                Boolean isM3u8 = false;
                ByteArrayOutputStream outPut = new ByteArrayOutputStream();
                byte data[] = new byte[2048];
                // Only the first read, at most 2048 bytes, is checked for the playlist tag.
                // Without the tag, those bytes are dropped and nothing more is read.
                int count = inputStream.read(data);
                if (count != -1) outPut.write(data, 0, count);
                String chatset = "UTF-8";
                // UTF-8 is tried first and GBK second. The charset that finds the tag also decodes
                // the full playlist below.
                String string = new String(data,chatset);
                if (string.indexOf("#EXTM3U")==-1){
                    string = new String(data,"GBK");
                    chatset = "GBK";
                }
                if (string.indexOf("#EXTM3U")!=-1){
                    isM3u8 = true;
                }

                ArrayList<String> arrayList = new ArrayList<>();
                if (isM3u8) {
                    while (((count = inputStream.read(data)) != -1)) {
                        outPut.write(data, 0, count);
                    }
                    //修改m3u8文件内容
                    arrayList = getM3uString(new String(outPut.toByteArray(),chatset), downloadEntry.url);
                    //重新设置长度
                    contentLength = arrayList.size()-1;
                    // A playlist is reported as range-capable whatever the server header said.
                    boolean_isRange = true;
                }
                outPut.close();
                inputStream.close();

                connectListener.onConnected(boolean_isRange,contentLength,isM3u8,arrayList);
            } else {
                //错误非200状态
                connectListener.onConnectedError(new Exception("非200状态"));
            }
        }catch (Exception e){
            // Any failure, including JSON or network errors, is logged and reported.
            Downloadtool.logs(e.toString());
            connectListener.onConnectedError(e);
        } finally {
            if (response!=null) response.close();
        }
    }


    /**
     * 获取m3u8
     * @param string_m3u8 m3u8文件
     * @param string_url_m3u8 m3u8完整地址
     * @return
     * @throws Exception
     */
    private ArrayList<String> getM3uString(String string_m3u8,String string_url_m3u8) throws Exception{
        //按换行切割
        String baseUrl = string_url_m3u8.substring(0, string_url_m3u8.lastIndexOf("/") + 1);
        String rootUrl = baseUrl.replace("://","!!");
        rootUrl = rootUrl.substring(0,rootUrl.indexOf("/"));
        rootUrl = rootUrl.replace("!!","://");
        ArrayList<String> arrayList = new ArrayList<>();
        String[] m3u8 = string_m3u8.split("\n");
        for (int index = 0; index < m3u8.length; index++) {
            String item = m3u8[index];
            if (item==null || item.trim().length()==0) continue;
            // Key URIs are resolved like segments and rewritten to "N.ls" in quotes. Keys and
            // segments share one numbering, so N is the key's index in the returned list.
            if (item.indexOf("#EXT-X-KEY")!=-1 && item.indexOf("URI=") != -1) {
                //加密key地址
                String value = Downloadtool.qwbzj(item, "URI=\"", "\"");
                // Any value containing "http" counts as a full address and is kept as it is.
                if (value.indexOf("http")==-1){
                    //相对或者绝对地址处理
                    value = value.startsWith("/") ? rootUrl + value : baseUrl + value;
                }
                arrayList.add(value);
                value = "\"" + (arrayList.size()-1) + ".ls\"";
                // Only the quoted original URI is swapped, so the rest of the key line stays
                // intact.
                m3u8[index] = m3u8[index].replace("\"" + Downloadtool.qwbzj(item, "URI=\"", "\"") + "\"", value);
            }else{
                // Other tag lines are left unchanged in the rewritten file and are not added to
                // the list.
                if (item.indexOf("#EXT")!=-1){
                    //过滤#EXT开头的字符串
                    continue;
                }

                if (item.indexOf("http")!=-1){
                    //http地址判断
                    m3u8[index] = m3u8[index];
                }else{
                    //相对或者绝对地址处理
                    if (item.substring(0,1).equals("/")){
                        //绝对路径地址
                        m3u8[index] = rootUrl + item;
                    }else{
                        //相对路径
                        m3u8[index] = baseUrl + item;
                    }
                }

                arrayList.add(m3u8[index]);
                // For example, the third entry in the list is written as "2.ls".
                m3u8[index] = (arrayList.size()-1) + ".ls";
            }
        }
        // Every line ends with "\n", including blank lines, which stay in place.
        StringBuilder stringBuilder = new StringBuilder();
        for (String item : m3u8){
            stringBuilder.append(item + "\n");
        }

        String fileName = downloadEntry.fileName;
        // A name without .m3u8 gets its last extension swapped (or .m3u8 appended if it has none)
        // and a subdirectory of the same base name. For example, "a.mp4" under "/d" becomes "/d/a/a.m3u8".
        if (!fileName.endsWith(".m3u8")) {
            if (downloadEntry.fileName.lastIndexOf(".") == -1) {
                downloadEntry.fileName = downloadEntry.fileName + ".m3u8";
            } else {
                fileName = downloadEntry.fileName.substring(downloadEntry.fileName.lastIndexOf("."), downloadEntry.fileName.length());
                downloadEntry.fileName = downloadEntry.fileName.replace(fileName, ".m3u8");
            }
            // The new filePath is stored on the entry, so later steps use the subdirectory.
            downloadEntry.filePath = downloadEntry.filePath + "/" + downloadEntry.fileName.replace(".m3u8", "");
            fileName = downloadEntry.fileName;
            File fileTemp = new File(downloadEntry.filePath);
            if (!fileTemp.exists()) fileTemp.mkdirs();
        }

        File file = new File(downloadEntry.filePath, fileName);
        // An existing playlist file is removed before the new text is written.
        if (file.exists()) file.delete();
        //写文件
        Downloadtool.xcwj(file.getAbsolutePath(), stringBuilder.toString());

        return arrayList;
    }
}
