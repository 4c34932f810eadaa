// Stand-in for the me.leefeng:promptlibrary library, which no registry here serves: called members only.
package me.leefeng.promptlibrary;

public interface PromptButtonListener {
    void onClick(PromptButton button);
}
