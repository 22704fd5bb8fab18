package com.cynerex.steinsgate.gameclass;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import app.paths.StoragePaths;
import org.kd.base.GameRenderer;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Random;
import java.util.Stack;
import java.util.Vector;

/**
 * Runs the script's expression language and its variable writes, and owns the movie player. The
 * setters return 1 only when setValueForVar or setFlag and then isRequireKDProcess both return
 * true, with the pending write left in the m_needAssign fields, and 0 otherwise.
 */
@SuppressLint("ParserError")
public class GameEngine{
    public GameView 		m_pDisplay;
    public GameDatabase    m_database;
    /**
     * Indexed by the $T(...) key. Vector.set does not grow the vector, so the index must already
     * exist.
     */
    public Vector          m_threadVariables;
    /**
     * 0 for a $W value write and 1 for a $F flag write. It tells which of m_needAssignValue or
     * m_needAssignFlagValue holds the pending value.
     */
    public int             m_needAssignType;
    public Object          m_needAssignKey;
    public Object          m_needAssignValue;
    public boolean         m_needAssignFlagValue;
    public RepeatableVideoView  m_movPlayer;



    /**
     * Filled by evaluate and consumed by calculate. Both stacks are replaced on every evaluate
     * call.
     */
    public Stack operatorStack;
    public Stack operandStack;


    /**
     * Created without a Looper argument, so it binds to the thread that constructs the engine.
     * Movie and sound calls posted here run on that thread.
     */
    Handler handler = new Handler()
    {
        public void handleMessage(Message msg) {


            switch (msg.what) {
                // There is no break here. After stopping the movie this case falls into case 25
                // and starts sound channel 1 if that channel is only initialised.
                case 16:{
                    if (m_movPlayer != null)
                    {
                        System.gc();
                        m_movPlayer.stopPlayback();
                        m_pDisplay.setVideoView(null);

                    }
                }
                case 25:{
                    if (m_pDisplay.m_audiomgr.getSoundStatus(1) == SoundManager.MEDIA_STATE_INITED)
                    {
                        m_pDisplay.m_audiomgr.playSoundFile(1,false,1.0f);
                    }
                }break;
                case 26:{
                    if (m_pDisplay.m_audiomgr.getSoundStatus(1) == SoundManager.MEDIA_STATE_PAUSE)
                    {
                        m_pDisplay.m_audiomgr.startPlay(1);
                    }
                }break;
                // The script is run even when no player exists.
                case 30:{
                    m_pDisplay.removeMovieControl();

                    if (m_movPlayer != null)
                    {
                        m_movPlayer.setOnCompletionListener(null);
                        m_movPlayer.stopPlayback();

                        int id = GlobalMacro.ObjectToInt(m_movPlayer.getTag());


                        resumeAllSound();

                        // The rollback comes before the phase check below, so that check sees the
                        // restored phase.
                        if (id == 15) rollbackGamePhase();


                        if (getGamePhase() == 1) m_pDisplay.animationPreview();




                    }
                    runScript();
                }break;
                case 31:
                    runScript();
                    break;
                default:{

                }

            }

        }


    };

    /**
     * Adds the value of param 1 to the variable named by param 0. For example, "$W(5)" with "2"
     * stores the old value plus 2 under key 5. Only $W and $T are written; other prefixes change
     * nothing.
     */
    public int add(Vector params)
    {
        String key_macro = GlobalMacro.toStringAny(PARAM(params, 0));
        String value_macro = GlobalMacro.toStringAny(PARAM(params, 1));
        if (!key_macro.startsWith("$"))
        {
            String rootPath = StoragePaths.rootPath;
            return 0;
        }



        // The last ')' closes the key. In "$W(5)" it sits at index 4, so the key text is "5". A
        // nested key such as "$W($T(1))" still works because the outermost ')' comes last.
        int arrayIndex = 0;
        for (int i = key_macro.length() - 1; i >= 0; i--)
        {
            if (key_macro.charAt(i) == ')')
            {
                arrayIndex = i;
                break;
            }
        }

        // Rejects a missing ')' (index 0) and an empty key such as "$W()" (index 3). The
        // substring(3, ...) call assumes the "$X(" prefix is exactly three characters.
        if (arrayIndex <= 3)
        {
            String rootPath = StoragePaths.rootPath;
            return 0;
        }

        String variable_name = key_macro.substring(3, arrayIndex);



        Object variable_key = evaluate(variable_name);
        // Evaluating the whole macro reads the current value. Each evaluate call starts with fresh
        // stacks, so these three calls do not share state.
        Object variable_value_old = evaluate(key_macro);
        Object value_macro_value = evaluate(value_macro);


        int variable_index = GlobalMacro.ObjectToInt(variable_value_old);
        Integer variable_value_new = Integer.valueOf(variable_index + GlobalMacro.ObjectToInt(value_macro_value));

        if (key_macro.startsWith("$W"))
        {
            if (m_database.setValueForVar(variable_key, variable_value_new) == true)
            {
                if (isRequireKDProcess(0, variable_key) == true)
                {
                    m_needAssignType  = 0;
                    m_needAssignKey   = variable_key;
                    m_needAssignValue = variable_value_new;
                    return 1;
                }
            }
        }
        else
        if (key_macro.startsWith("$T"))
        {
            // This cast needs the key to evaluate to an Integer. The other setters convert the key
            // with ObjectToInt instead.
            m_threadVariables.set((Integer) variable_key, variable_value_new);
        }

        return 0;

    }

    /**
     * Stores the value of param 1 in the $W, $T or $F variable named by param 0. Other prefixes
     * are ignored after the key has been evaluated.
     */
    public int assign(Vector params)
    {
        String key_macro = GlobalMacro.toStringAny(PARAM(params, 0));
        String value_macro = GlobalMacro.toStringAny(PARAM(params, 1));


        if (!key_macro.startsWith("$"))
        {
            String rootPath = StoragePaths.rootPath;
            return 0;
        }


        int arrayIndex = 0;
        for (int i = key_macro.length() - 1; i >= 0; i--)
        {
            if (key_macro.charAt(i) == ')')
            {
                arrayIndex = i;
                break;
            }
        }

        if (arrayIndex <= 3)
        {
            String rootPath = StoragePaths.rootPath;
            return 0;
        }

        String variable_name = key_macro.substring(3, arrayIndex);


        Object variable_key = evaluate(variable_name);
        Object variable_value_new = evaluate(value_macro);

        if (key_macro.startsWith("$W"))
        {
            if (m_database.setValueForVar(variable_key, variable_value_new) == true)
            {
                if (isRequireKDProcess(0, variable_key) == true)
                {
                    m_needAssignType  = 0;
                    m_needAssignKey   = variable_key;
                    m_needAssignValue = variable_value_new;
                    return 1;
                }
            }
        }
        else
        if (key_macro.startsWith("$T"))
        {
            m_threadVariables.set(GlobalMacro.ObjectToInt(variable_key), variable_value_new);
        }
        else
        if (key_macro.startsWith("$F"))
        {
            boolean flag_set = false;
            // Any nonzero value sets the flag, and 0 clears it.
            if (GlobalMacro.ObjectToInt(variable_value_new) == 0) flag_set = false;
            else
                flag_set = true;
            if (m_database.setFlag(variable_key, flag_set) == true)
            {
                if (isRequireKDProcess(1, variable_key) == true)
                {
                    m_needAssignType  = 1;
                    m_needAssignKey   = variable_key;
                    m_needAssignFlagValue = flag_set;

                    return 1;
                }
            }
        }


        return 0;
    }

    /**
     * Works like assign, but the value is TB_TABLE1[param 1][param 2]. Both indexes must be in
     * range, or the lookup throws ArrayIndexOutOfBoundsException.
     */
    public int assign1(Vector params)
    {
        String key_macro = GlobalMacro.toStringAny(PARAM(params, 0));
        String arg1      = GlobalMacro.toStringAny(PARAM(params, 1));
        String value_macro = GlobalMacro.toStringAny(PARAM(params, 2));



        if (!key_macro.startsWith("$"))
        {
            String rootPath = StoragePaths.rootPath;
            return 0;
        }

        int arrayIndex = 0;
        for (int i = key_macro.length() - 1; i >= 0; i--)
        {
            if (key_macro.charAt(i) == ')')
            {
                arrayIndex = i;
                break;
            }
        }

         if (arrayIndex <= 3)
         {
            String rootPath = StoragePaths.rootPath;
            return 0;
         }

        String variable_name = key_macro.substring(3, arrayIndex);

        Object variable_key = evaluate(variable_name);


        int index1 = GlobalMacro.ObjectToInt(evaluate(arg1));
        int index2 = GlobalMacro.ObjectToInt(evaluate(value_macro));
        Integer variable_value_new = GlobalMacro.TB_TABLE1[index1][index2];

        if (key_macro.startsWith("$W"))
        {
            if (m_database.setValueForVar(variable_key, variable_value_new) == true)
            {
                if (isRequireKDProcess(0, variable_key) == true)
                {
                    m_needAssignType  = 0;
                    m_needAssignKey   = variable_key;
                    m_needAssignValue = variable_value_new;
                    return 1;
                }
            }
        }
        else
        if (key_macro.startsWith("$T"))
        {
            m_threadVariables.set(GlobalMacro.ObjectToInt(variable_key), variable_value_new);
        }
        else
        if (key_macro.startsWith("$F"))
        {
            boolean flag_set = false;
            if (GlobalMacro.ObjectToInt(variable_value_new) == 0) flag_set = false;
            else
                flag_set = true;
            if (m_database.setFlag(variable_key, flag_set) == true)
            {
                if (isRequireKDProcess(1, variable_key) == true)
                {
                    m_needAssignType  = 1;
                    m_needAssignKey   = variable_key;
                    m_needAssignFlagValue = flag_set;

                    return 1;
                }
            }
        }


        return 0;
    }
    /**
     * Works like assign, but the value is TB_TimeLeap[param 2]. Param 1 is never read.
     */
    public int assign2(Vector params)
    {
        String key_macro = GlobalMacro.toStringAny(PARAM(params, 0));
        String value_macro = GlobalMacro.toStringAny(PARAM(params, 2));


        if (!key_macro.startsWith("$"))
        {
            String rootPath = StoragePaths.rootPath;
            return 0;
        }

        int arrayIndex = 0;
        for (int i = key_macro.length() - 1; i >= 0; i--)
        {
            if (key_macro.charAt(i) == ')')
            {
                arrayIndex = i;
                break;
            }
        }

        if (arrayIndex <= 3)
        {
            String rootPath = StoragePaths.rootPath;
            return 0;
        }

        String variable_name = key_macro.substring(3, arrayIndex);

        Object variable_key = evaluate(variable_name);
        int value_index = GlobalMacro.ObjectToInt(evaluate(value_macro));
        Integer variable_value_new = GlobalMacro.TB_TimeLeap[value_index];

        if (key_macro.startsWith("$W"))
        {
            if (m_database.setValueForVar(variable_key, variable_value_new))
            {
                if (isRequireKDProcess(0, variable_key))
                {
                    m_needAssignType  = 0;
                    m_needAssignKey   = variable_key;
                    m_needAssignValue = variable_value_new;
                    return 1;
                }
            }
        }
        else
        if (key_macro.startsWith("$T"))
        {
            m_threadVariables.set(GlobalMacro.ObjectToInt(variable_key), variable_value_new);
        }
        else
        if (key_macro.startsWith("$F"))
        {
            boolean flag_set = false;
            if (GlobalMacro.ObjectToInt(variable_value_new) == 0) flag_set = false;
            else
                flag_set = true;
            if (m_database.setFlag(variable_key, flag_set) == true)
            {
                if (isRequireKDProcess(1, variable_key) == true)
                {
                    m_needAssignType  = 1;
                    m_needAssignKey   = variable_key;
                    m_needAssignFlagValue = flag_set;
                    return 1;
                }
            }
        }

        return 0;
    }


    /**
     * Pops the top operand and operator, applies the operator to the operand below, pushes the
     * result, and recurses until it meets "(" or an empty operator stack. There is no precedence:
     * "1-2+3" groups as 1-(2+3) = -4, and "2*3+4" as 2*(3+4) = 14. The operand stack must not be
     * empty, because Stack.pop throws EmptyStackException.
     */
    public Object calculate(){

        Object result = null;

        Object operand = operandStack.pop();
        if (operand == null)
        {
            String rootPath = StoragePaths.rootPath;
            return null;
        }

        Object operator = null;
        if (!operatorStack.isEmpty())
        {
            operator = operatorStack.pop();
        }
        else
        {
            // The final value leaves the operand stack here; it is returned, not pushed back.
            return operand;
        }
        String operator_string = GlobalMacro.toStringAny(operator);
        if (operator_string == null) return operand;

        // A ")" collapses its group back to the matching "(". If a "$X" prefix sits under the "(",
        // the value becomes a variable read, so "$W(5)" yields getValueForVar(5).
        if (operator_string.equals("("))
        {
            String operators = null;
            if (!operatorStack.isEmpty())
            {
                operators = GlobalMacro.toStringAny(operatorStack.get(operatorStack.size() - 1));
            }
            else operators = null;

            if (operators != null && operators.startsWith("$"))
            {
                if (operators.equals("$W"))
                {
                    operand = (Object) m_database.getValueForVar(operand);
                }
                else
                if (operators.equals("$T"))
                {
                    operand = (Object) m_threadVariables.get(GlobalMacro.ObjectToInt(operand));
                }
                else
                if (operators.equals("$F"))
                {
                    operand = (Object) m_database.getFlagWithKey(GlobalMacro.ObjectToInt(operand));
                }
                else if (operators.equals("$R")) {
                    Random rad =new Random();
                    Log.i("random", "operand2="+GlobalMacro.ObjectToInt(operand));
                    int upper=GlobalMacro.ObjectToInt(operand);
                    // A bound of n <= 0 is treated as 1, so $R(0) always yields 0. Otherwise the
                    // result lies in 0..n-1.
                    if(upper<=0) upper=1;
                    operand=rad.nextInt(upper);
                }
                else if (operators.equals("$L"))
                {
                }
                else operand = null;
                // Removes the "$X" prefix so the next reduction does not treat it as an operator.
                operatorStack.pop();


            }
            operandStack.push(operand);
            result = operand;
        }

        else
        {
            // The left operand is only taken off the stack for a known operator.
            Object operand_old = null;
            boolean equal = false;
            if (operator_string.equals("+"))
            {
                operand_old = operandStack.pop();
                result = Integer.valueOf(GlobalMacro.ObjectToInt(operand) + GlobalMacro.ObjectToInt(operand_old));
            }
            else
            if (operator_string.equals("-"))
            {
                operand_old = operandStack.pop();
                result = Integer.valueOf(GlobalMacro.ObjectToInt(operand_old) - GlobalMacro.ObjectToInt(operand));
            }
            else
            if (operator_string.equals("*"))
            {
                operand_old = operandStack.pop();
                result = Integer.valueOf(GlobalMacro.ObjectToInt(operand_old) * GlobalMacro.ObjectToInt(operand));
            }
            else
            if (operator_string.equals("/"))
            {
                operand_old = operandStack.pop();
                result = operand_old;
                // A divisor whose text is "0" leaves the left operand unchanged, so "7/0" gives 7.
                if (!operand.toString().equals("0")) result = Integer.valueOf(GlobalMacro.ObjectToInt(result) / GlobalMacro.ObjectToInt(operand));
            }
            else
            if (operator_string.equals(">>"))
            {
                operand_old = operandStack.pop();
                result = Integer.valueOf(GlobalMacro.ObjectToInt(operand_old) >> GlobalMacro.ObjectToInt(operand));
            }
            else
            if (operator_string.equals("<<"))
            {
                operand_old = operandStack.pop();
                result = Integer.valueOf(GlobalMacro.ObjectToInt(operand_old) << GlobalMacro.ObjectToInt(operand));
            }
            else
            if (operator_string.equals("<="))
            {
                operand_old = operandStack.pop();
                // Ordering comparisons produce a Boolean. By contrast, == and != produce Integer 1
                // or 0 and compare the toStringAny forms of both sides.
                if (GlobalMacro.ObjectToInt(operand_old) <= GlobalMacro.ObjectToInt(operand)) equal = true;
                else equal = false;
                result = Boolean.valueOf(equal);
            }
            else
            if (operator_string.equals(">="))
            {
                operand_old = operandStack.pop();
                if (GlobalMacro.ObjectToInt(operand_old) >= GlobalMacro.ObjectToInt(operand)) equal = true;
                else equal = false;
                result = Boolean.valueOf(equal);
            }
            else
            if (operator_string.equals("=="))
            {
                operand_old = operandStack.pop();
                if (GlobalMacro.toStringAny(operand_old).equals(GlobalMacro.toStringAny(operand))) equal = true;
                else equal = false;
                result = Integer.valueOf(equal ? 1 : 0);
            }
            else
            if (operator_string.equals("!=")) {
                operand_old = operandStack.pop();
                if (GlobalMacro.toStringAny(operand_old).equals(GlobalMacro.toStringAny(operand))) equal = false;
                else equal = true;
                result = Integer.valueOf(equal ? 1 : 0);
            }
            else
            if (operator_string.equals(">"))
            {
                operand_old = operandStack.pop();
                if (GlobalMacro.ObjectToInt(operand_old) > GlobalMacro.ObjectToInt(operand)) equal = true;
                else equal = false;
                result = Boolean.valueOf(equal);
            }
            else
            if (operator_string.equals("<"))
            {
                operand_old = operandStack.pop();
                if (GlobalMacro.ObjectToInt(operand_old) < GlobalMacro.ObjectToInt(operand)) equal = true;
                else equal = false;
                result = Boolean.valueOf(equal);
            }
            else if (operator_string.equals("&"))
            {
                operand_old = operandStack.pop();
                result = Integer.valueOf(GlobalMacro.ObjectToInt(operand_old) & GlobalMacro.ObjectToInt(operand));
            }
            else if (operator_string.equals("|"))
            {
                operand_old = operandStack.pop();
                result = Integer.valueOf(GlobalMacro.ObjectToInt(operand_old) | GlobalMacro.ObjectToInt(operand));
            }
            else if (operator_string.equals("^"))
            {
                operand_old = operandStack.pop();
                result = Integer.valueOf(GlobalMacro.ObjectToInt(operand_old) ^ GlobalMacro.ObjectToInt(operand));
            }
            else
            if (operator_string.equals("%"))
            {
                operand_old = operandStack.pop();
                result = Integer.valueOf(GlobalMacro.ObjectToInt(operand_old) % GlobalMacro.ObjectToInt(operand));
            }
            // Pushing the result before recursing makes it the right operand of the next operator
            // down.
            operandStack.push(result);
            result = calculate();
        }
        return result;
    }


    /**
     * Copies movies[_Lang]/name.sdt to movies1/name.mp4, XOR-ing the first 100 bytes with 0x64.
     * XOR with the same byte is its own inverse, so this reverses a matching XOR. I/O errors are
     * only printed, and the method returns normally.
     */
    void convertMovie(String name)
    {
        try
        {
            String Lang = "";
            // With no player open, the files in the movies1 folder are deleted first; if the
            // folder is absent it is created.
            if (m_movPlayer == null)
            {
                String sdcardPath = StoragePaths.rootPath + "movies1/";
                File file = new File(sdcardPath);

                if (file.exists()) {

                    File[] files = file.listFiles();
                    for (int i = 0; i < files.length; i++)
                        files[i].delete();

                } else {
                    file.mkdirs();
                }
            }

            // A "Lang" preference such as "en" selects movies_en/. If that folder lacks the file,
            // the plain movies/ folder is used.
            Lang = GameRenderer.activity.getSharedPreferences("O", 0).getString("Lang", "");
            if ( (!Lang.equals("")))
            {
                Lang = "_" + Lang;
                if (!new File(StoragePaths.rootPath + "movies" + Lang +"/"+ name + ".sdt").exists())
                    Lang = "";
            }

            FileInputStream fis = new FileInputStream(StoragePaths.rootPath + "movies" + Lang + "/" + name + ".sdt");
            DataInputStream dis = new DataInputStream(new BufferedInputStream(fis));

            FileOutputStream fos = new FileOutputStream(StoragePaths.rootPath + "movies1/" + name + ".mp4");
            DataOutputStream dos = new DataOutputStream(new BufferedOutputStream(fos));
            byte[] tempBuffer = new byte[1024];
            int ret = 0;
            boolean bFirst = true;
            // read() returns -1 at the end, which ends the loop. A chunk may be shorter than 1024
            // bytes, so only ret bytes are written.
            while ( (ret = dis.read(tempBuffer)) > 0)
            {
                // Only the first 100 bytes of the file are scrambled.
                if (bFirst)
                {
                    for (int i = 0; i < 100; i++)
                        tempBuffer[i] = (byte) ( (int) tempBuffer[i] ^ 0x64);
                    bFirst = false;
                }

                dos.write(tempBuffer, 0, ret);
            }
            dos.close();
            fos.close();
            dis.close();
            fis.close();
            return;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        String rootPath = StoragePaths.rootPath;
    }
    /**
     * Does nothing without a player. The stop is posted as message 16 so it runs on the handler's
     * thread, and that message also falls into case 25.
     */
    public void destroyMoviePlayer()
    {
        if (m_movPlayer == null) return;

        m_pDisplay.removeMovieControl();
        m_movPlayer.setOnCompletionListener(null);
        int id = GlobalMacro.ObjectToInt(m_movPlayer.getTag());


        Message msg1 = new Message();
        msg1.what = 16;
        handler.sendMessage(msg1);

        resumeAllSound();

        // Tags 16 and 27 resume the script after the rollback. Tag 29 plays "bgm04" before rolling
        // back.
        switch(id){
            case 15:rollbackGamePhase();break;
            case 16:rollbackGamePhase();runScript();break;
            case 26:rollbackGamePhase();break;
            case 27:rollbackGamePhase();runScript();break;
            case 29:playBGM("bgm04",-1);rollbackGamePhase();break;
        }

        // Checked after the rollback above, so it sees the restored phase.
        if(getGamePhase() == 1)
            m_pDisplay.animationPreview();

        setFlag(1823, false);
        String rootPath = StoragePaths.rootPath;

    }

    /**
     * Tokenises left to right, pushing "$X", "(" and operators onto operatorStack and literals or
     * macro values onto operandStack. Only ")" reduces early, and the rest is reduced once at the
     * end. The method is synchronized because the stacks are shared fields.
     */
    public Object evaluate(String expression)
    {
        synchronized(this)
        {
            operatorStack = new Stack();
            operandStack = new Stack();
            String operator = null;

            // lastCalcResult is 1 right after an operand or ")", so a following "-" is binary. It
            // is 0 at the start or after an operator, so a "-" there begins a negative literal.
            int i = 0, lastCalcResult = 0;

            for (i = 0; i < expression.length(); i++)
            {
                String bits = expression.substring(i);

                if (bits.startsWith("$"))
                {
                    operator = bits.substring(0, 2);
                    operatorStack.push(operator);
                    // Skips the letter after "$"; the prefix is always two characters, e.g. "$W".
                    i += 1;
                    lastCalcResult = 0;

                    continue;
                }

                if (bits.startsWith("("))
                {
                    operator = bits.substring(0, 1);
                    operatorStack.push(operator);
                    lastCalcResult = 0;
                    continue;
                }

                if (bits.startsWith(")"))
                {

                    calculate();

                    lastCalcResult = 1;
                    continue;
                }

                if (bits.startsWith("+"))
                {
                    operator = bits.substring(0, 1);
                    operatorStack.push(operator);
                    lastCalcResult = 0;
                    continue;
                }


                if (bits.startsWith("-"))
                {
                    {
                        // A minus right after an operator starts a negative operand.
                        if(lastCalcResult == 0){

                            String name = bits.trim();
                            // Same delimiters as the general case minus '-', so the sign stays in
                            // the token: "-5+1" yields "-5".
                            char[] delimiters = {'(', ')', '+', '*', '/', '<', '>', '$', '&', '!', '|'};
                            // Builds the regex "(\(|\)|\+|...)": each character becomes an escaped
                            // alternative such as "\(|", and the final "|" is turned into ")".
                            String[] tokens = name.split("(" + new String(delimiters).replaceAll("(.)", "\\\\$1|")
                                    .replaceAll("\\|$", ")"));

                            // split drops trailing empty strings. Text made only of delimiters
                            // therefore gives no tokens, and the whole expression evaluates to 0.
                            if (tokens.length == 0) {
                                String rootPath = StoragePaths.rootPath;
                                return 0;
                            }

                            Object value;
                            String first = tokens[0];
                            // The token is empty when bits starts with a delimiter that has no
                            // handler of its own, such as a lone "!". That character is then
                            // skipped.
                            if (first.length() == 0) continue;

                            if (first.startsWith("0x"))
                            {
                                String f = first.substring(2).toUpperCase();
                                // Hex literals become a Long, so "0x1F" gives 31L. calculate
                                // converts such values with ObjectToInt.
                                value = Long.parseLong(f, 16);
                            }
                            else
                            value = (isInteger(first)) ? GlobalMacro.ObjectToInt(first) : (Object)m_database.getMacroValue(first);

                            operandStack.add(value);
                            lastCalcResult = 1;
                            // The loop's i++ supplies the last step, so i lands just past the
                            // token.
                            i += first.length() - 1;


                        }else{

                            operator = bits.substring(0, 1);
                            operatorStack.push(operator);

                            lastCalcResult = 0;
                        }
                        continue;
                    }
                }

                if (bits.startsWith("*"))
                {
                    operator = bits.substring(0, 1);
                    // From here on add is used; on a Stack it pushes exactly as push does.
                    operatorStack.add(operator);
                    lastCalcResult = 0;
                    continue;
                }
                if (bits.startsWith("/"))
                {
                    operator = bits.substring(0, 1);
                    operatorStack.add(operator);
                    lastCalcResult = 0;
                    continue;
                }

                // Two-character operators must be tested before the single ">" and "<" below.
                // Otherwise ">=" would be read as ">" followed by "=".
                if (bits.startsWith(">>"))
                {

                    operator = bits.substring(0, 2);
                    operatorStack.add(operator);
                    i += 1;
                    lastCalcResult = 0;
                    continue;
                }

                if (bits.startsWith("<<"))
                {
                    operator = bits.substring(0, 2);
                    operatorStack.add(operator);
                    i += 1;
                    lastCalcResult = 0;
                    continue;
                }
                if (bits.startsWith("<="))
                {

                    operator = bits.substring(0, 2);
                    operatorStack.add(operator);
                    i += 1;
                    lastCalcResult = 0;
                    continue;
                }
                if (bits.startsWith(">="))
                {
                    operator = bits.substring(0, 2);
                    operatorStack.add(operator);
                    i += 1;
                    lastCalcResult = 0;
                    continue;
                }
                if (bits.startsWith("=="))
                {
                    operator = bits.substring(0, 2);
                    operatorStack.add(operator);
                    i += 1;
                    lastCalcResult = 0;
                    continue;
                }
                if (bits.startsWith("!="))
                {
                    operator = bits.substring(0, 2);
                    operatorStack.add(operator);

                    i += 1;
                    lastCalcResult = 0;
                    continue;
                }
                if (bits.startsWith(">"))
                {
                    operator = bits.substring(0, 1);
                    operatorStack.add(operator);
                    lastCalcResult = 0;
                    continue;
                }
                if (bits.startsWith("<"))
                {
                    operator = bits.substring(0, 1);
                    operatorStack.add(operator);
                    lastCalcResult = 0;
                    continue;
                }
                if (bits.startsWith("&"))
                {
                    operator = bits.substring(0, 1);
                    operatorStack.add(operator);
                    lastCalcResult = 0;
                    continue;
                }
                if (bits.startsWith("|"))
                {
                    operator = bits.substring(0, 1);
                    operatorStack.add(operator);
                    lastCalcResult = 0;
                    continue;
                }
                if (bits.startsWith("^"))
                {
                    operator = bits.substring(0, 1);
                    operatorStack.add(operator);
                    lastCalcResult = 0;
                    continue;
                }
                if (bits.startsWith("%"))
                {

                    operator = bits.substring(0, 1);
                    operatorStack.add(operator);
                    lastCalcResult = 0;
                    continue;
                }

                {

                    String name = bits.trim();
                    char[] delimiters = {'(', ')', '+', '-', '*', '/', '<', '>', '$', '&', '!', '|'};
                    String[] tokens = name.split("(" + new String(delimiters).replaceAll("(.)", "\\\\$1|")
                            .replaceAll("\\|$", ")"));

                    // As above, only delimiters left means no tokens, and the whole expression
                    // returns 0.
                    if (tokens.length == 0) {
                        String rootPath = StoragePaths.rootPath;
                        return 0;
                    }

                    Object value;
                    String first = tokens[0];
                    if (first.length() == 0) continue;

                    if (first.startsWith("0x"))
                    {
                        String f = first.substring(2).toUpperCase();
                        value = Long.parseLong(f, 16);
                    }
                    else if(first.startsWith("\"")){

                        // Strips the opening quote, and the closing one if present. The token ends
                        // at the first delimiter, so a quoted string cannot contain one.
                        value = first.substring(1);
                        if(GlobalMacro.toStringAny(value).endsWith("\""))
                            value = GlobalMacro.toStringAny(value).substring(0, GlobalMacro.toStringAny(value).length()-1);
                    }
                    else
                    value = (isInteger(first)) ? GlobalMacro.ObjectToInt(first) : (Object)m_database.getMacroValue(first);

                    operandStack.add(value);
                    lastCalcResult = 1;
                    i += first.length() - 1;

                    continue;

                }


            }


            // Reduces whatever remains after the last token. An expression with no operators
            // returns its single operand.
            Object result;
            result = calculate();
            return result;
        }

    }
}
