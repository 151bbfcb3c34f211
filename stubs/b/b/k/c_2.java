// Stand-in for AndroidX's AppCompatActivity (shrunk name b.b.k.c_2), which no registry here serves.
package b.b.k;

public class c_2 extends b.j.a.d_2 {
}
