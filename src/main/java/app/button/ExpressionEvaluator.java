/*
 * Rewrites the condition syntax of the program tiles into JEXL syntax and evaluates it with no
 * variables.
 */
package app.button;

import android.content.Context;

import org.apache.commons.jexl3.JexlBuilder;
import org.apache.commons.jexl3.JexlEngine;
import org.apache.commons.jexl3.MapContext;

/**
 * Evaluates the condition text of a program: numbers, null, the comparisons = != <> < <= > >= and
 * the logical operators && || !, as the program screen joins them from operand tiles and values.
 */
public class ExpressionEvaluator {
    private JexlEngine engine;

    public ExpressionEvaluator(Context context) {
        // Strict and not silent: an unknown name or bad syntax throws instead of giving null.
        engine = new JexlBuilder().strict(true).silent(false).create();
    }

    // "=" compares and "<>" means "not equal", as in the operator lists of the program tiles.
    public Object evaluate(String expression) {
        // "<>" is rewritten first; a lone "=" then becomes "==", while "<=", ">=", "!=" and "=="
        // stay, so "1 <> 2 && 3 = 3" becomes "1 != 2 && 3 == 3".
        String text = expression.replace("<>", "!=").replaceAll("(?<![<>!=])=(?!=)", "==");
        // The context is empty, so the text can refer to no variables.
        return engine.createExpression(text).evaluate(new MapContext());
    }

    public boolean check(String expression) {
        // A non-Boolean result, such as a number, counts as false.
        return Boolean.TRUE.equals(evaluate(expression));
    }

    public void release() {
        engine = null;
    }
}
