/*
 * Runs a script held as a Vector of text lines, where only lines that begin with '#' after
 * trimming count as commands and all other lines are skipped. loadScript chooses the command list
 * (one of the engine's two in-memory macro scripts, a Vector from the caller, or a ".src"
 * resource) and positions on a line. nextLine moves to the next command, and gotoLabel moves to a
 * "#label" line. push and pop keep two stacks in lockstep, one of "name:line" strings and one of
 * command lists, so a called script can hand control back to its caller. For scripts whose names
 * start with "SG", one byte per line records which lines were passed, and this buffer is loaded
 * from and saved to a per-script ".chk" file.
 */
package com.cynerex.steinsgate.gameclass;

import android.util.Log;

import app.paths.StoragePaths;

import org.kd.base.GameRenderer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Stack;
import java.util.Vector;

public class ScriptParser
{

    public Vector m_arrCommands;               //!<当前脚本指令
    public int    m_nCurrentLine;              //!<当前指令在脚本中的行号
    public String m_strCurrentScriptName;      //!<脚本清单中的当前脚本文件名称
    public String m_strCurrentCommand;         //!<当前指令
    public GameEngine m_pEngine;               //!<持有的引擎
    public Stack scriptRunStack;               //!<执行堆栈 每个文件记录SCNAME，nextLine 位置 用于call遇到return时返回
    public Stack scriptContentStack;           //!< 每个文件的cmd内容 用于call遇到return时返回

    /**
     * Name of the SG script whose flags are held in m_pSGCheckFlag; it can differ from
     * m_strCurrentScriptName while a non-SG script runs, and it chooses the .chk file that
     * saveReadCheckData writes.
     */
    public String m_SGName;
    /**
     * Read flags indexed by line number, set to 1 once nextLine moves past that line of an SG
     * script; null until an SG script is loaded.
     */
    public byte[] m_pSGCheckFlag;
    /**
     * Number of flag bytes written to the .chk file; it is at least the command count of the SG
     * script, and more when a longer file was read.
     */
    public int m_nCheckFlagBufLen;

    /*!
    * 処理時にファイルチェック
    */
    boolean fileChk(String file)
    {
        // Only checkResourceText decides the result, and loadScript returns false at once when it
        // fails.
        if (!GlobalMacro.checkResourceText(GameRenderer.activity, file))
        {
            String filename = StoragePaths.rootPath  + file;
            return false;
        }
        return true;
    }

    /**
     * Resolves a label to a line index and then positions there through nextLine. Labels starting
     * with "@" are counted hops between "#label @@" lines, names in the two macro scripts come
     * from the engine's label table, and any other name is searched from the top. Every false
     * return leaves the position unchanged.
     */
    public boolean gotoLabel(String szLabel)
    {
        int nResult;

        if (szLabel.startsWith("@"))
        {
            // For a forward hop, the index of 'f' in the label is the number of "#label @@" lines
            // to pass, counting from the current line. For example, "@@f" has 'f' at index 2, so
            // the second such label at or after the current line is chosen.
            nResult = szLabel.indexOf("f");
            if (nResult != -1)
            {
                String strLabel = null;
                int i = m_nCurrentLine;
                // Each pass scans from i to the next anonymous label and then steps past it, so
                // the following pass finds the next label.
                for (int lp1 = 0; lp1 < nResult; lp1++)
                {
                    for (int size = m_arrCommands.size(); i < size; i++)
                    {
                        strLabel = (String) m_arrCommands.get(i);

                        if (strLabel.startsWith("#label "))
                        {
                            if (strLabel.substring(7, 9).equals("@@"))
                            {
                                break;
                            }
                        }
                        strLabel = null;
                    }
                    // Running out of lines before the count is reached leaves strLabel null, and
                    // the jump fails.
                    if (strLabel == null)
                    {
                        break;
                    }
                    i++;
                }

                if (strLabel == null)
                {
                    return false;
                }
                // Steps back from the last step so nResult is the index of the label itself.
                i--;
                nResult = i;
            }
            else
            {
                // Backward hops count the same way, starting from the line before the current one
                // and using the index of 'b'. A label with neither letter gives -1, the loop never
                // runs, and the jump fails.
                nResult = szLabel.indexOf("b");
                String strLabel = null;
                int i = m_nCurrentLine - 1;
                for (int lp1 = 0; lp1 < nResult; lp1++)
                {
                    for (; i >= 0; i--)
                    {
                        strLabel = (String) m_arrCommands.get(i);

                        if (strLabel.startsWith("#label "))
                        {
                            if (strLabel.substring(7, 9).equals("@@"))
                            {
                                break;
                            }
                        }
                        strLabel = null;
                    }
                    if (strLabel == null)
                    {
                        break;
                    }
                    i--;
                }

                if (strLabel == null)
                {
                    return false;
                }
                // Moves forward again so nResult lands on the last label found, mirroring the
                // forward case.
                i++;
                nResult = i;
            }
        }
        else
        {
            if(m_strCurrentScriptName.equals("macrosys") || m_strCurrentScriptName.equals("macrosys2"))
            {
                String tmp;
                // Macro scripts look up labels in the engine's precomputed table under
                // "script:LABEL" with the label upper-cased, for example "macrosys:START", instead
                // of scanning lines.
                tmp = String.format("%s:%s",m_strCurrentScriptName,szLabel.toUpperCase());
                nResult = (int)GlobalMacro.ObjectToInt(m_pEngine.macrosysLabelTable.get(tmp));
            }
            else
            {
                String strLabel = null;
                nResult = 0;
                while (nResult < m_arrCommands.size())
                {
                    strLabel = (String) m_arrCommands.get(nResult);
                    // Lines are trimmed and both names are upper-cased before comparing, so
                    // "#label Foo" matches a request for "FOO"; the first match from the top wins.
                    strLabel = strLabel.trim();
                    if (strLabel.startsWith("#label "))
                    {
                        String labname = strLabel.substring(7);
                        if (labname.toUpperCase().equals(szLabel.toUpperCase()))
                        {
                            break;
                        }
                    }
                    strLabel = null;
                    nResult++;
                }
                if (strLabel == null)
                {
                    return false;
                }
            }
        }

        // Setting the line one before the target and calling nextLine lands on the label line,
        // since it starts with '#'. In an SG script this also flags the line before it as read.
        m_nCurrentLine = nResult - 1;
        nextLine();
        return true;
    }


    //#constructor
    public ScriptParser(GameEngine pe)
    {
        // No script is current until loadScript runs; the lists and stacks start empty.
        m_pEngine = pe;
        m_arrCommands = new Vector();
        scriptRunStack   = new Stack();
        scriptContentStack = new Stack();
        m_pSGCheckFlag = null;
        m_nCheckFlagBufLen = 0;
    }

    /**
     * Any script whose name does not start with "SG" counts as read. An SG script with no flag
     * buffer counts as unread. Otherwise the flag at the current line decides.
     */
    public boolean isHadReaded()
    {
        int size = m_pSGCheckFlag != null ? m_pSGCheckFlag.length : 0;
        Log.i("isHadReaded",String.format("size=%d m_nCurrentline=%d",size, m_nCurrentLine));
        if(!m_strCurrentScriptName.startsWith("SG"))
            return true;
        else if(m_pSGCheckFlag == null)
            return false;
        else if (m_pSGCheckFlag[m_nCurrentLine] == 1)
            return true;
        else
            return false;
    }
    //%%描画システム#loadScrState
    public void loadParserState()
    {
        // Restores the position stored by setParserState. The content stack starts empty, so a
        // later pop gets a null command list and the caller is reloaded by name. The run stack
        // object from the database is taken over as is.
        int nextline = m_pEngine.m_database.currentScriptLine;
        String name = m_pEngine.m_database.currentScriptName;
        scriptContentStack = new Stack();
        loadScript(name,nextline,null);
        scriptRunStack = m_pEngine.m_database.scriptRunStack;
    }

    //#loadScript
    public boolean loadScript(String scrName, int nextLine, Vector arr)
    {
        // Positions on nextLine, or on the first command after it, and uses arr as the command
        // list when it is not null. A null name clears the script state, leaves the read flags
        // alone and returns false.
        if (scrName == null)
        {
            m_arrCommands = null;
            m_strCurrentScriptName = null;
            m_strCurrentCommand = null;
            m_nCurrentLine = 0;
            return false;
        }

        Vector arrCommands;

        // When CompareString reports the names as matching, the current list is kept and only the
        // position changes, even if arr is given.
        if (!GlobalMacro.CompareString(m_strCurrentScriptName, scrName))           //读取脚本名称不同
        {
            if (scrName.equals("macrosys"))
            {
                arrCommands = m_pEngine.macrosysScript;
                m_arrCommands = arrCommands;

            }
            else if(scrName.equals("macrosys2"))
            {
                arrCommands = m_pEngine.macrosys2Script;
                m_arrCommands = arrCommands;
            }
            else
            {
                //%%描画システム#loadScript
                //処理時ファイル存在チェック

                int fileCheckRet;
                // Without a list from the caller, the script must pass fileChk and is then read
                // from "<name>.src" as UTF-8 lines. A failed check returns before any field
                // changes.
                if(arr == null)
                {
                    fileCheckRet = fileChk(scrName) ? 1 : 0;
                    if(fileCheckRet == 0)
                    {
                        return false;
                    }
                    //read script
                    arrCommands = GlobalMacro.getResourceText(GameRenderer.activity, scrName + ".src", "UTF-8");
                }
                else
                {
                    arrCommands = arr;
                }
                m_arrCommands = arrCommands;

                // Read-flag handling runs only when the SG script being opened is not the one
                // whose flags are already loaded, so going back to that script after a call keeps
                // its flags in memory.
                if (!GlobalMacro.CompareString(m_SGName, scrName))
                {
                    if (scrName.startsWith("SG"))
                    {
                        //SGのsrcをオーブンしたら
                        //chkデータを保存
                        this.saveReadCheckData();

                        //既に読み込んだSGがあれば chkデータを初始化
                        if (m_pSGCheckFlag != null)
                        {
                            m_pSGCheckFlag = null;
                            m_nCheckFlagBufLen = 0;
                            m_SGName = null;
                        }

                        //new sgのchkをロード　chk file name=saveFilename
                        String chkFileName;
                        String langFolderName = GlobalMacro.getLangFolderName();
                        // The path is the storage root, then "Save/", the script name and the
                        // language folder name, then ".chk", so each language keeps its own read
                        // history.
                        chkFileName = String.format(StoragePaths.rootPath  + "Save/%s" + langFolderName + ".chk",scrName);

                        //ファイル存在チェック　
                        File fileDirectoryk = new File(chkFileName);
                        boolean isExist = fileDirectoryk.exists();
                        boolean isZeroSize = (fileDirectoryk.length() == 0);

                        //回想で新規でゲームをスタートした場合command数の最小値はmaxsizeに更新　その他の場合　movieを再度起動した場合chkのsizeをserializeする
                        if (isExist && !isZeroSize) //既にchkデータがある場合
                        {
                            // The buffer takes the larger of the file size and the command count.
                            // For example, a 500-byte file for a 620-line script gives 620 bytes;
                            // only the first 500 come from the file and the rest stay 0.
                            m_nCheckFlagBufLen = (int) fileDirectoryk.length();

                            if(m_nCheckFlagBufLen < m_arrCommands.size())
                                m_nCheckFlagBufLen = m_arrCommands.size();

                            m_pSGCheckFlag = new byte[m_nCheckFlagBufLen];

                            // A failed open or read is only logged, and the bytes not read stay 0.
                            try {
                                FileInputStream fileInputStream = new FileInputStream(chkFileName);
                                fileInputStream.read(m_pSGCheckFlag, 0, m_nCheckFlagBufLen);
                                fileInputStream.close();
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        else//初回起動の場合
                        {

                            // With no file, or an empty one, every line of the new script starts
                            // as unread.
                            m_nCheckFlagBufLen = m_arrCommands.size();

                            m_pSGCheckFlag = new byte[m_nCheckFlagBufLen];

                            GlobalMacro.memset(m_pSGCheckFlag,0,m_nCheckFlagBufLen);

                        }
                        m_SGName = scrName;

                        if(m_strCurrentScriptName != null)
                        {
                            // m_strCurrentScriptName still names the script being left at this
                            // point, so this runs when an SG script is entered from MAIN00.
                            if(m_strCurrentScriptName.equals("MAIN00"))
                            {
                                m_pEngine.saveGamePhase(49,true);
                            }
                        }



                    }
                }
            }
        }

        // The new name is set before nextLine, so the flag for line nextLine - 1 is set under the
        // new script. The parser then moves to nextLine, or to the next command if that line has
        // none; for example, 0 starts at the first '#' line.
        m_nCurrentLine = nextLine - 1;
        m_strCurrentScriptName = scrName;
        nextLine();
        return true;
    }

    //%%描画システム
    //#loadScript2
    public boolean loadScript(String scrName, String label, Vector arr)
    {
        Boolean issameScrName = scrName.equals("THIS");
        if (!issameScrName)
        {
            loadScript(scrName, 0,arr);
        }


        // When the label is missing, the top stack entry is popped, the caller's script, line and
        // command list are restored, and false is returned.
        if (!gotoLabel(label))
        {
            HashMap scrInfo = pop();

            String prescrName = (String)scrInfo.get("SciptName");
            Object obj = scrInfo.get("lineNumber");
            int prenextLine = GlobalMacro.ObjectToInt(obj);
            Vector premacroCmd = (Vector)scrInfo.get("ScriptContent");

            loadScript(prescrName, prenextLine,premacroCmd);
            return false;
        }
        return true;
    }

    //!<指令行を読み込み
    //#nextLine
    public void nextLine()
    {
        //既読フラグ処理
        if (m_pSGCheckFlag != null && m_strCurrentScriptName.startsWith("SG"))
        {
            // The line being left is flagged before moving on; the -1 start position used by
            // loadScript and gotoLabel is skipped.
            if (m_nCurrentLine >= 0)
                m_pSGCheckFlag[m_nCurrentLine] = 1;
        }

        m_nCurrentLine++;

        if (m_nCurrentLine >= m_arrCommands.size())
        {
            m_strCurrentCommand = null;
            return;
        }

        // Non-command lines are skipped, so afterwards m_strCurrentCommand is either a trimmed
        // line beginning with '#' at m_nCurrentLine, or null past the end.
        do
        {
            m_strCurrentCommand = (String)m_arrCommands.get(m_nCurrentLine);
            m_strCurrentCommand = m_strCurrentCommand.trim();

            if (m_strCurrentCommand.startsWith("#")) return;

            m_nCurrentLine++;
        } while (m_nCurrentLine < m_arrCommands.size());
        m_strCurrentCommand = null;
    }

    //%%描画システム-
    //#coParse
    public Vector parseCommand(String str)
    {
        // Splits a command into its name and its comma-separated arguments, which keep their inner
        // spaces. For example, "#bg 1,2, 3" gives "#bg", "1", "2", " 3". A first token without '#'
        // gives null, and a line starting with whitespace gives an empty list.
        if (str == null)
            return null;

        Vector list = new Vector();
        String[] st = str.split("\\s+");

        if (st.length > 0)
        {
            String cmd = st[0];
            if (cmd.length() > 0)
            {
                if (cmd.charAt(0) != '#') {
                    return null;
                }
                list.add(cmd);

                String args = str.substring(cmd.length()).trim();
                {
                    if (args.length() > 0)
                    {
                        st = args.split(",");
                        if (st.length > 0)
                        {
                            for (int lp1 = 0; lp1 < st.length; lp1++)
                                list.add(st[lp1]);
                        }
                    }
                }
            }
        }
        return list;
    }


    //スタックから再生ファイル名　と　行数を取得
    public HashMap pop()
    {
        // Returns null when the run stack is missing or empty. Otherwise it splits the "name:line"
        // entry (for example, "SG01:42" gives SG01 and 42) and pairs it with the command list
        // pushed with it.
        if (scriptRunStack != null && !scriptRunStack.isEmpty())
        {
            HashMap info = new HashMap();
            String str = scriptRunStack.pop().toString();
            Vector macrocmd;
            try {
                // An empty content stack, as after loadParserState, throws here; the null list
                // then makes loadScript load the caller by name.
                macrocmd = (Vector) scriptContentStack.pop();
            }
            catch (Exception e)
            {
                macrocmd = null;
            }

            if (str != null)
            {
                String name;
                Integer line;
                String[] scrInfo = str.split(":");
                name = scrInfo[0];
                line = Integer.parseInt(scrInfo[1]);

                info.put("SciptName" , name);
                info.put("lineNumber" , line);
                info.put("ScriptContent", macrocmd);
                return info;
            }
        }
        return null;
    }


    /*!
     * 処理時にスタックにFileNameと行数をPush
     */
    public void push()
    {
        // Records the current line, not the one after it, together with the current command list.
        // The two pushes keep both stacks at the same depth, which pop relies on.
        String Script = String.format("%s:%d", m_strCurrentScriptName, m_nCurrentLine);
        scriptContentStack.push(m_arrCommands);
        scriptRunStack.push(Script);
    }

    /**
     * Overwrites the .chk file of m_SGName with the first m_nCheckFlagBufLen flag bytes. Nothing
     * happens while no flags are loaded, and write errors are only logged.
     */
    public void saveReadCheckData()
    {
        String chkFileName;

        String langFolderName = GlobalMacro.getLangFolderName();

        if (m_pSGCheckFlag != null)
        {
            chkFileName = String.format(StoragePaths.rootPath  + "Save/%s" + langFolderName + ".chk",m_SGName);

            try {
                FileOutputStream fileOutputStream = new FileOutputStream(chkFileName);
                fileOutputStream.write(m_pSGCheckFlag,0,m_nCheckFlagBufLen);

                fileOutputStream.close();

            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
    }
    //%%描画システム#saveScrState
    public void setParserState()
    {
        // The run stack is stored by reference, so later pushes and pops on this parser also
        // change the stack held by the database.
        m_pEngine.m_database.currentScriptLine = m_nCurrentLine;
        m_pEngine.m_database.currentScriptName = m_strCurrentScriptName;
        m_pEngine.m_database.scriptRunStack   = scriptRunStack;
    }

}
