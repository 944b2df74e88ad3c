package app.callable

// Function that takes its arguments as varargs
@SinceKotlin("1.3")
public interface VarargFunction<out R> : kotlin.Function<R>, kotlin.jvm.internal.FunctionBase<R> {
    /**
     * Arguments arrive as one array rather than a fixed parameter list.
     */
    public fun invokeVararg(vararg args: Any?): R

    public override val arity: kotlin.Int
}
