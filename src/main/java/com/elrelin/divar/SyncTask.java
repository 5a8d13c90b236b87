/*
 * Background sync for MainService that fills the local database from the server and pulls per-user
 * updates. When offline it returns false at once. When the location table is empty it downloads
 * locations, sublists (with one PNG icon each) and sublist_data in that order, setting
 * MainService.running while it does so. With a non-empty Main.passwordCode it then fetches chat
 * messages, refreshes their sessions and senders, and finally asks check_status for adverts owned
 * by Main.userIndex and writes status and cost back to those rows.
 */
package com.elrelin.divar;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

final class SyncTask extends AsyncTask {
    final MainService service;

    SyncTask(MainService mainService) {
        this.service = mainService;
    }

    // Server replies are newline-separated rows with '~'-separated fields
    @Override
    protected final Object doInBackground(Object... args) {
        List<NameValuePair> params;
        String[] rows;
        int loop;
        String[] cells;
        if (!CommonHelper.isNetworkAvailable(this.service.getBaseContext())) {
            // This is the only false result; every other exit returns true.
            return false;
        }
        // An empty location table is the trigger for the catalogue download, so once any location
        // row exists, the three catalogue requests are skipped.
        if (Main.database.count("location", "") == 0) {
            // running is set only around the catalogue download and is cleared after the third
            // request completes.
            MainService.running = true;
            params = new ArrayList();
            params.add(new BasicNameValuePair("action", "location"));
            String response = CommonHelper.sendPostRequest(params);
            if (response.length() > 0) {
                rows = response.split("\n");
                for (loop = 0; loop < rows.length; loop++) {
                    cells = rows[loop].split("~");
                    // Only rows tagged "location" are used. Example: "location~0~North~5" gives
                    // parentLocation 0, name North and index 5.
                    if (cells[0].equals("location")) {
                        SubItem locationItem = new SubItem();
                        locationItem.parentLocation = Integer.valueOf(cells[1]);
                        locationItem.name = cells[2];
                        locationItem.index = Integer.valueOf(cells[3]);
                        Main.database.insertLocation(locationItem);
                    }
                }
            }
            // One params list is reused across requests, so clear() drops the previous action
            // before the next one is added.
            params.clear();
            params.add(new BasicNameValuePair("action", "sublist"));
            response = CommonHelper.sendPostRequest(params);
            if (response.length() > 0) {
                rows = response.split("\n");
                for (loop = 0; loop < rows.length; loop++) {
                    cells = rows[loop].split("~");
                    if (cells[0].equals("sublist")) {
                        ListItem listItem = new ListItem();
                        listItem.parentSublist = Integer.valueOf(cells[1]);
                        listItem.title = cells[2];
                        listItem.id = Integer.valueOf(cells[3]);
                        Main.database.insertSublist(listItem);
                        // Each icon is stored as mediaDir/sublist/<id>.png, using the same id as
                        // in its server path.
                        CommonHelper.downloadFile(Main.server + "/sublist/" + listItem.id + ".png", Main.mediaDir + "/sublist/" + listItem.id + ".png");
                    }
                }
            }
            params.clear();
            params.add(new BasicNameValuePair("action", "sublist_data"));
            response = CommonHelper.sendPostRequest(params);
            if (response.length() > 0) {
                rows = response.split("\n");
                for (loop = 0; loop < rows.length; loop++) {
                    cells = rows[loop].split("~");
                    // A sublist_data row has seven fields: the tag, kindex, title, important,
                    // options, sublistIndex and type. options keeps its "::" separators, which
                    // SubCategoryClickListener splits later.
                    if (cells[0].equals("sublist_data")) {
                        AdverData adverData = new AdverData();
                        adverData.kindex = Integer.valueOf(cells[1]);
                        adverData.title = cells[2];
                        adverData.important = Integer.valueOf(cells[3]);
                        adverData.options = cells[4];
                        adverData.sublistIndex = Integer.valueOf(cells[5]);
                        adverData.type = Integer.valueOf(cells[6]);
                        Main.database.insertSublistData(adverData);
                    }
                }
            }
            MainService.running = false;
        }
        // With an empty password code the run ends here with true, because the chat and status
        // requests need that code.
        if (Main.passwordCode.length() <= 0) {
            return true;
        }
        params = new ArrayList();
        params.add(new BasicNameValuePair("action", "chat"));
        params.add(new BasicNameValuePair("password_code", Main.passwordCode));
        String chatResponse = CommonHelper.sendPostRequest(params);
        // This reply clears the mobile number in Main.mobile and in the settings preferences, and
        // no chat rows are read.
        if (chatResponse.equals("invalid.user")) {
            Main.mobile = "";
            SharedPreferences.Editor editor = this.service.getSharedPreferences("settings", Context.MODE_PRIVATE).edit();
            editor.putString("mobile", Main.mobile);
            editor.commit();
        } else if (chatResponse.length() > 0) {
            rows = chatResponse.split("\n");
            for (loop = 0; loop < rows.length; loop++) {
                cells = rows[loop].split("~");
                if (cells[0].equals("chat")) {
                    ChatMessage message = new ChatMessage();
                    // Each received message is stored with status 0 and the current user as its
                    // receiver.
                    message.status = 0;
                    message.receiverIndex = Main.userIndex;
                    message.senderIndex = Integer.valueOf(cells[1]);
                    message.adverIndex = Integer.valueOf(cells[2]);
                    // "::" marks a line break, so "hi::there" is stored as two lines.
                    message.text = cells[3].replace("::", "\n");
                    message.cdate = cells[4];
                    message.sessionIndex = Integer.valueOf(cells[5]);
                    message.kindex = Integer.valueOf(cells[6]);
                    Main.database.insertChatMessage(message);
                    ChatSession session = new ChatSession();
                    session.kindex = message.sessionIndex;
                    session.lastChatIndex = message.kindex;
                    // The session row is deleted before it is reinserted, so each session keeps
                    // one chat_session row pointing at the last message processed.
                    Main.database.execute("delete from chat_session where (kindex='" + session.kindex + "')");
                    Main.database.insertChatSession(session);
                    // Sender 0 gets no user row. Any other sender's mobile, from field 7, replaces
                    // the stored user row with that kindex.
                    if (message.senderIndex != 0) {
                        UserRecord record = new UserRecord();
                        record.rowIndex = message.senderIndex;
                        record.mobile = cells[7];
                        Main.database.execute("delete from user where (kindex='" + record.rowIndex + "')");
                        Main.database.insertUser(record);
                    }
                }
            }
        }
        List<Adver> my_adver = Main.database.queryAdvers("where (user_index='" + Main.userIndex + "')");
        // With no adverts of the user's own there is nothing to check, so the run ends.
        if (my_adver.size() <= 0) {
            return true;
        }
        String kindex_list = "";
        // Builds a '~'-joined id list; for example, kindex 4, 9 and 12 give "4~9~12".
        for (loop = 0; loop < my_adver.size(); loop++) {
            if (kindex_list.length() > 0) {
                kindex_list = String.valueOf(kindex_list) + "~";
            }
            kindex_list = String.valueOf(kindex_list) + ((Adver) my_adver.get(loop)).kindex;
        }
        // params still holds the chat request's action and password_code, which clear() removes
        // first.
        params.clear();
        params.add(new BasicNameValuePair("action", "check_status"));
        params.add(new BasicNameValuePair("password_code", Main.passwordCode));
        params.add(new BasicNameValuePair("kindex", kindex_list));
        String response = CommonHelper.sendPostRequest(params);
        if (response.length() > 0) {
            rows = response.split("\n");
            for (loop = 0; loop < rows.length; loop++) {
                cells = rows[loop].split("~");
                // Example: "status~2~5000~1~9" sets status 2, cost 5000 and cost_status 1 on the
                // adver row with kindex 9.
                if (cells[0].equals("status")) {
                    int status = Integer.valueOf(cells[1]).intValue();
                    int cost = Integer.valueOf(cells[2]).intValue();
                    int cost_status = Integer.valueOf(cells[3]).intValue();
                    Main.database.execute("update adver set status='" + status + "',cost='" + cost + "',cost_status='" + cost_status + "' where (kindex='" + Integer.valueOf(cells[4]).intValue() + "')");
                }
            }
        }
        return true;
    }
}
