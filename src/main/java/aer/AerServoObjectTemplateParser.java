package aer;

import escapers.EscapersLogging;
import escapers.EscapersStrings;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

public class AerServoObjectTemplateParser {

    public static String getParameterNameFromFullComment(String comm)
    {
        comm = comm.replace("/*", "");
        comm = comm.replace("*/", "");
        comm = comm.replace("a3r_param_", "");
        return comm;
    }
    public static String objectDefinitionToObjectInUse(String object_def) {
        return "";
    }


    public static List<String> allFunctionDefs(String t) {
        List<String> s = new ArrayList<>();
        Pattern rx = Pattern.compile("\\/\\*a3r_functiondef_(.*?)\\*\\/", Pattern.CASE_INSENSITIVE | Pattern.MULTILINE);
        Matcher matches = rx.matcher(t);
        while(matches.find())
        {
            String comm = matches.group();
            String param = getParameterNameFromFullComment(comm);
            if(!s.contains(param))
                s.add(param);
        }

        return s;
    }

    /**
     * Like allFunctionDefs, but for definition, call and user-code markers alike, logging each
     * match. The kind prefix stays on each entry, e.g. "a3r_functioncall_send", so the same suffix
     * under two kinds gives two entries.
     */
    public static List<String> allFunctionDefsCallsAndUserCode(String t) {
        List<String> s = new ArrayList<>();

        Pattern rx = Pattern.compile("\\/\\*a3r_(functiondef|functioncall|usercode)_(.*?)\\*\\/", Pattern.CASE_INSENSITIVE | Pattern.MULTILINE);
        Matcher matches = rx.matcher(t);
        while(matches.find())
        {
            String comm = t.substring(matches.start(),matches.end());
            EscapersLogging.log(comm);
            String param = getParameterNameFromFullComment(comm);
            if(!s.contains(param))
                s.add(param);
        }

        return s;
    }
    public static List<String> allParameterNames(String template) {
        List<String> s = new ArrayList<>();

        Pattern rx = Pattern.compile("\\/\\*a3r_param_(.*?)\\*\\/", Pattern.CASE_INSENSITIVE | Pattern.MULTILINE);
        Matcher matches = rx.matcher(template);
        while(matches.find())
        {
            String comm = template.substring(matches.start(),matches.end());
            String param = getParameterNameFromFullComment(comm);
            if(!s.contains(param))
                s.add(param);
        }

        return s;
    }


    static EscapersTextRange rangeOfCommentedItem(String intext,int startingat, String commentname)
    {
        EscapersTextRange r = new EscapersTextRange();
        String matcher = "/*" + commentname + ":";
        String ender = "*/";
        r.setBegin(intext.indexOf(matcher,startingat));
        r.setEnd(intext.indexOf(ender, r.getBegin() + matcher.length()) + ender.length());
        return r;
    }
    static List<String> allTintsInString(String code) {
        List<String> l = new ArrayList<>();
        int currentindex = 0;
        while(currentindex != -1)
        {
            EscapersSubString tint = commentedItem("Tint",code,currentindex);
            currentindex = tint.getBegin();
            if(tint.getText() != null)
                l.add(tint.getText());
        }
        return l;
    }
    static EscapersSubString commentedItem(String name, String function, int startat)
    {
        EscapersSubString substring = new EscapersSubString();

        String matcher = "/*" + name + ":";
        String ender = "*/";

        int ind = function.indexOf(matcher,startat);
        if(ind == -1)
        {
            substring.setBegin(ind);
            substring.setText(null);
            return substring;
        }
        int from = ind + matcher.length();
        int to = function.indexOf(ender, from);
        String s = function.substring(from, to);
        s = s.trim();
        substring.setBegin(from);
        substring.setText(s);
        return substring;

    }


    /**
     * Only the first item with this name counts; the result is null when there is none.
     */
    static String commentedItem(String name, String function)
    {
        EscapersLogging.log("GET: " + name);
        EscapersLogging.log("IN: " + function);
        String matcher = "/*" + name + ":";
        String ender = "*/";
        int ind = function.indexOf(matcher);
        if(ind == -1)
            return null;
        int from = ind + matcher.length();
        int to = function.indexOf(ender, from);
        String s = function.substring(from, to);
        s = s.trim();
        return s;
    }


    static String valueForParameter(String parameter, String functioncode)
    {
        String matcher = "/*a3r_param_" + parameter + "*/";
        int from = functioncode.indexOf(matcher) + matcher.length();
        int to = functioncode.indexOf(matcher,from);
        try {
            return functioncode.substring(from, to);
        }
        catch(Exception e)
        {
            return "";
        }
    }


    /**
     * Gives the text between the first and second "//code" markers, or null when no second marker
     * follows the first.
     */
    static String userCodeForFunction(String allcode)
    {
        String matcher = "//code";
        int from = allcode.indexOf(matcher) + matcher.length();
        int to = allcode.indexOf(matcher,from);
        if(to == -1)
            return null;

        return allcode.substring(from,to);
    }
    static String functionForFunctionName(String function, String allcode)
    {
        EscapersLogging.log("FUNCTIONFORFUNCTIONNAME: '" + function + "'");
        String matcher = "/*" + function + "*/";
        int from = allcode.indexOf(matcher) + matcher.length();
        int to = allcode.indexOf(matcher,from);

        EscapersLogging.log("FROM: " + from + " TO: " + to);
        if(to == -1)
            return null;

        String output =  allcode.substring(from,to);
        EscapersLogging.log(output);
        return output;
    }



    static int indexOfObject(AerServoStructureItem ssi, String alltext)
    {
        String id = ssi.getFunctionID();
        String matcher = "/*" + id + "*/";
        return alltext.indexOf(matcher);
    }
    static int indexOfObject(String funcid, String alltext)
    {

        String matcher = "/*" + funcid + "*/";
        return alltext.indexOf(matcher);
    }
    static int indexOfEndOfObject(AerServoStructureItem ssi, String alltext)
    {
        String id = ssi.getFunctionID();
        String matcher = "/*" + id + "*/";
        return alltext.lastIndexOf(matcher) + matcher.length();

    }
    /**
     * Gives the name of the first definition, call or user-code marker at or after pos, prefix
     * included, or null when none follows.
     */
    static String objectAtPosition(String alltext, int pos)
    {
        String substring = alltext.substring(pos);
        List<String> l = allFunctionDefsCallsAndUserCode(substring);
        if(l.size() > 0)
        {
            return l.get(0);
        }
        return null;
    }


    static String setCommentedItem(String funcid, String name, String val, String allcode)
    {
        int i = indexOfObject(funcid,allcode);
        int endi = indexOfEndOfObject(funcid,allcode);
        EscapersTextRange r = rangeOfCommentedItem(allcode,i,name,endi);
        if(r.getBegin() == -1)
        {
            EscapersLogging.log("COMMENTED ITEM: " + name + " NOT THERE...");
            return addCommentedItem(funcid,name,val,allcode);
        }

        String firstpart = allcode.substring(0,r.getBegin());
        String secondpart = allcode.substring(r.getEnd(),allcode.length());
        String commenteditem = buildCommentedItem(name,val);
        return firstpart + commenteditem + secondpart;
    }

    private static EscapersTextRange rangeOfCommentedItem(String intext, int startingat, String commentname, int upuntil)
    {
        EscapersTextRange r = new EscapersTextRange();
        String matcher = "/*" + commentname + ":";
        String ender = "*/";
        r.setBegin(intext.indexOf(matcher,startingat));
        r.setEnd(intext.indexOf(ender, r.getBegin() + matcher.length()) + ender.length());
        if(r.getBegin() > upuntil) // beyond the object's end, treat as not found
            r.setBegin(-1);

        return r;
    }
    private static int indexOfEndOfObject(String funcid, String allcode) {
        String matcher = "/*" + funcid + "*/";
        int i = allcode.lastIndexOf(matcher);
        i = i + matcher.length();
        return i;
    }

    private static String addCommentedItem(String funcid, String name, String val, String allcode) {

        int i = indexOfObject(funcid,allcode);
        i = i + (funcid.length() + 2) +2;

        String ins = buildCommentedItem(name,val);
        allcode = EscapersStrings.insertStringAtIndex(allcode,i,"\n" + ins);
        EscapersLogging.log(allcode);
        return allcode;
    }

    private static String buildCommentedItem(String name, String val)
    {
        // The space after the colon is dropped again on reading, since commentedItem trims the
        // value.
        return "/*" + name + ": " + val + "*/";
    }

    /**
     * Replaces the value between this object's pair of parameter markers. A missing marker, or one
     * past the object's end, returns the code unchanged, so the same name in a later object is left
     * alone.
     */
    static String setParameter(String FunctionID, String name, String val, String allcode)
    {
        int startpos = allcode.indexOf(FunctionID);
        int upuntil = indexOfEndOfObject(FunctionID,allcode);


        String matcher = "/*a3r_param_" + name + "*/";
        startpos = allcode.indexOf(matcher, startpos);
        if(startpos == -1)
            return allcode;
        startpos = startpos + matcher.length();
        if(startpos > upuntil)
            return allcode;

        int endpos = allcode.indexOf(matcher, startpos);
        return allcode.substring(0,startpos) + val + allcode.substring(endpos,allcode.length());
    }


    static String setReturnValue(String FunctionID, String val, String allcode)
    {
        int startpos = allcode.indexOf(FunctionID);
        int upuntil = indexOfEndOfObject(FunctionID,allcode);


        String matcher = "/*a3r_return_value*/";
        startpos = allcode.indexOf(matcher, startpos);
        if(startpos > upuntil)
            return allcode;
        if(startpos == -1)
            return allcode;



        startpos = startpos + matcher.length();
        int endpos = allcode.indexOf(matcher, startpos);
        return allcode.substring(0,startpos) + val + allcode.substring(endpos);
    }

    /**
     * Picks the PHP variable out of a return value: it runs from the first "$" up to the index
     * EscapersStrings.indexOfFirstString gives for a space, "=" or "/". E.g. "$total=5" gives
     * "$total". The result is null when there is no "$" or no terminator follows it.
     */
    static String clearUpReturnValueInToVariablesOnly(String r)
    {
        int from = r.indexOf("$");
        if(from == -1)
            return null;

        String [] searchfor = {" ","=","/"};
        int to = EscapersStrings.indexOfFirstString(searchfor,r,from);

        if(to == -1)
            return null;
        else
            return r.substring(from,to);


    }
    /**
     * Keeps the input order and drops nulls and repeats.
     */
    static List<String> clearUpReturnValuesInToVariablesOnly(List<String> l)
    {
        List<String> s = new ArrayList<>();
        for(String r : l)
        {
            String v = clearUpReturnValueInToVariablesOnly(r);
            if(v != null)
            if(!s.contains(v))
                s.add(v);
        }
        return s;

    }
    /**
     * StringUtils.substring clamps the index to the text, so an index past the end keeps
     * everything. Each found pair hands back the position after its closing marker as the next
     * start, so pairs are visited in order. A pair cut off by the index has no closing marker, so
     * getReturnValue returns null and the walk ends.
     */
    static List<String> allReturnValuesBeforeIndex(String allcode, int index)
    {
        List<String> s  = new ArrayList<>();
        int pos = 0;
        allcode = StringUtils.substring(allcode,0,index);
        while(true)
        {
            Tuple<String,Integer> t = getReturnValue(allcode,pos);
            if(t == null)
                return s;
            pos = t.Item2;
            s.add(t.Item1);
        }
    }
    static Tuple<String,Integer> getReturnValue(String functioncode, int startingat)
    {
        String matcher = "/*a3r_return_value*/";
        if(startingat  > functioncode.length())
            return null;

        int from = functioncode.indexOf(matcher,startingat);
        if(from == -1)
            return null;
        from = from + matcher.length();
        int to = functioncode.indexOf(matcher,from);



        // A missing closing marker leaves to at -1, so substring throws; the failure is logged and
        // reported as null.
        try {
            String t = functioncode.substring(from, to);
            int pos = to + matcher.length();
            return new Tuple<>(t,pos);
        }
        catch(Exception e)
        {
            EscapersLogging.log(e.getMessage());
            EscapersLogging.log(e.getStackTrace().toString());
            return null;
        }
    }




    /**
     * Gives the value of the first return-value pair, or an empty string when substring rejects
     * the bounds.
     */
    static String getReturnValue(String functioncode)
    {
        try {
            String matcher = "/*a3r_return_value*/";
            int from = functioncode.indexOf(matcher) + matcher.length();
            if (from == -1)
                return "";
            int to = functioncode.indexOf(matcher, from);
            try {
                return functioncode.substring(from, to);
            } catch (Exception e) {
                return "";
            }
        }
        catch(Exception e)
        {
            return "";
        }
    }
    /**
     * Sets the first return-value pair in the whole text, with no object bounds. Gives the code
     * unchanged when there is no marker.
     */
    static String setReturnValue(String allcode, String val)
    {

        String matcher = "/*a3r_return_value*/";
        int startpos = allcode.indexOf(matcher,0);
        if(startpos  == -1)
            return allcode;

        startpos = startpos + matcher.length();
        int endpos = allcode.indexOf(matcher,startpos);
        return allcode.substring(0,startpos) + val + allcode.substring(endpos);


    }

    /**
     * True as soon as any definition, call or user-code marker is present.
     */
    static boolean containsObjects(String t)
    {
        List<String> f = allFunctionDefsCallsAndUserCode(t);
        return f.size() > 0;
    }



}
