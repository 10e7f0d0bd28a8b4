#!/usr/bin/env python3
"""Brings waiting files into the build: every file of build/waiting.txt that had no error of its own in the last
tools/compile-all.sh run is tried together with what is in; files that then fail (through what still waits) go
back, until the set compiles as a whole. Writes the shorter build/waiting.txt. Needs a fresh compile-all run.
Usage: python3 tools/shrink-waiting.py [--init]   (--init: the first list, from every file of the tree)
       python3 tools/shrink-waiting.py --all    (tries every waiting file, without a compile-all run first)
       python3 tools/shrink-waiting.py --new    (before a commit: every source file that the last commit did not
                                                 hold joins the list, until a run brings it in)
"""
import os, re, shutil, subprocess, sys

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
OUT = os.path.join(ROOT, 'app/target/compile-all/latest')
WAITING = os.path.join(ROOT, 'build/waiting.txt')
GEN_R = os.path.join(ROOT, 'app/target/r-all')
TRY = os.path.join(ROOT, 'app/target/shrink')


def all_files():
    res = []
    for base in ('src/main/java', 'stubs'):
        for d, _, fs in os.walk(os.path.join(ROOT, base)):
            res += [os.path.relpath(os.path.join(d, f), ROOT) for f in fs if f.endswith(('.java', '.kt'))]
    return sorted(res)


def error_files():
    bad = set()
    for line in open(os.path.join(OUT, 'kotlinc-files.txt')) if os.path.exists(os.path.join(OUT, 'kotlinc-files.txt')) else []:
        bad.add(line.split('\t', 1)[1].strip())
    for line in open(os.path.join(OUT, 'javac-files.txt')) if os.path.exists(os.path.join(OUT, 'javac-files.txt')) else []:
        bad.add(line.split('\t', 1)[1].strip())
    # a class that a file declares twice over (its own and a separate copy): the separate copy is the one to blame
    for m in re.finditer(r'^(\S+\.java):\d+: error: duplicate class: (\S+)', open(os.path.join(OUT, 'javac.txt')).read(), re.M):
        copy = duplicate_copy(m.group(2))
        if copy:
            bad.discard(m.group(1))
            bad.add(copy)
    return bad


def duplicate_copy(cls):
    for base in ('src/main/java', 'stubs'):
        rel = os.path.join(base, cls.replace('.', '/') + '.java')
        if os.path.exists(os.path.join(ROOT, rel)):
            return rel
    return None


def source_root(rel):
    return 'stubs' if rel.startswith('stubs/') else 'src/main/java'


def compile_set(files, cp):
    """Compiles files as the build does; returns the set of files with errors."""
    shutil.rmtree(TRY, ignore_errors=True)
    src = os.path.join(TRY, 'src')
    for f in files:
        link = os.path.join(src, os.path.relpath(f, source_root(f)))
        os.makedirs(os.path.dirname(link), exist_ok=True)
        os.symlink(os.path.join(ROOT, f), link)
    back = {os.path.join(src, os.path.relpath(f, source_root(f))): f for f in files}
    kdir, jdir = os.path.join(TRY, 'kotlin'), os.path.join(TRY, 'java')
    os.makedirs(kdir), os.makedirs(jdir)
    bad = set()
    if any(f.endswith('.kt') for f in files):
        r = subprocess.run(['java', '-Xmx6g', '-cp', cp, 'org.jetbrains.kotlin.cli.jvm.K2JVMCompiler', '-nowarn',
                            '-Xplugin=' + [j for j in cp.split(':') if '/kotlin-parcelize-compiler-' in j][0],
                            '-no-stdlib', '-no-reflect', '-jvm-target', '17', '-cp', cp, '-d', kdir, src, GEN_R],
                           capture_output=True, text=True, cwd=ROOT)
        open(TRY + '-log.txt', 'a').write('== kotlinc\n' + r.stdout + r.stderr)
        for m in re.finditer(r'^(?:e: )?(?:file://)?(\S+?\.(?:kt|java)):\d+:\d+:? (?:error: )?', r.stdout + r.stderr, re.M):
            p = os.path.join(ROOT, m.group(1))
            if p in back:
                bad.add(back[p])
        if r.returncode != 0 and not bad:
            sys.exit('kotlinc failed without a file to blame:\n' + (r.stdout + r.stderr)[-3000:])
        if bad:
            return bad
    java = [os.path.join(src, os.path.relpath(f, source_root(f))) for f in files if f.endswith('.java')]
    for d, _, fs in os.walk(GEN_R):
        java += [os.path.join(d, f) for f in fs if f.endswith('.java')]
    with open(os.path.join(TRY, 'files.txt'), 'w') as w:
        w.write('\n'.join(java))
    r = subprocess.run(['javac', '-nowarn', '-encoding', 'UTF-8', '-Xmaxerrs', '200000', '-XDshould-stop.ifError=FLOW',
                        '-proc:none', '-implicit:none',
                        '-d', jdir, '-sourcepath', src + ':' + GEN_R, '-cp', kdir + ':' + cp,
                        '@' + os.path.join(TRY, 'files.txt')], capture_output=True, text=True, cwd=ROOT)
    open(TRY + '-log.txt', 'a').write('== javac\n' + r.stdout + r.stderr)
    for m in re.finditer(r'^(\S+\.java):\d+: error(: duplicate class: (\S+))?', r.stdout + r.stderr, re.M):
        p = os.path.join(ROOT, m.group(1))
        copy = duplicate_copy(m.group(3)) if m.group(3) else None
        if copy in files:
            bad.add(copy)
        elif p in back:
            bad.add(back[p])
    if r.returncode != 0 and not bad:
        sys.exit('javac failed without a file to blame:\n' + (r.stdout + r.stderr)[-3000:])
    return bad


def read_waiting():
    return {l.strip() for l in open(WAITING) if l.strip() and not l.startswith('#')}


def write_waiting(files):
    with open(WAITING, 'w') as w:
        w.write('# Files not yet in the build (tools/android_prepare.py leaves them out). This list only shrinks:\n'
                '# bash tools/compile-all.sh, then python3 tools/shrink-waiting.py brings in what compiles.\n')
        w.write(''.join(f + '\n' for f in sorted(files)))


def held_files():
    return set(subprocess.run(['git', 'ls-tree', '-r', '--name-only', 'HEAD', '--', 'src/main/java', 'stubs'],
                              capture_output=True, text=True, cwd=ROOT, check=True).stdout.split())


def wait_new_files():
    held = held_files()
    waiting = read_waiting()
    new = [f for f in all_files() if f not in held and f not in waiting]
    write_waiting(waiting | set(new))
    print('%d new files wait' % len(new))


def main():
    if '--new' in sys.argv:
        return wait_new_files()
    init = '--init' in sys.argv
    files = all_files()
    waiting = set() if init else read_waiting()
    if not init:
        # files the last commit did not hold are candidates, not yet in
        waiting |= set(files) - held_files()
    # --all: every waiting file is tried, without a compile-all run first
    bad = set() if '--all' in sys.argv else error_files()
    inside = [f for f in files if f not in waiting] if not init else []
    fixed = set(inside)
    candidates = set(inside) | {f for f in (files if init else waiting) if f not in bad and os.path.exists(os.path.join(ROOT, f))}
    cp = open(os.path.join(ROOT, 'app/target/classpath-all.txt')).read().strip()
    while True:
        failing = compile_set(sorted(candidates), cp)
        print('%d files tried, %d fail' % (len(candidates), len(failing)), flush=True)
        if not failing:
            break
        if failing & fixed:
            print('files that are in the build fail:\n  ' + '\n  '.join(sorted(failing & fixed)))
            failing -= fixed
            if not failing:
                sys.exit(1)
        candidates -= failing
    # a file written meanwhile waits too, until the next run
    new_waiting = sorted(f for f in all_files() if f not in candidates)
    write_waiting(new_waiting)
    print('waiting: %d of %d files' % (len(new_waiting), len(files)))


if __name__ == '__main__':
    main()
