// Writes chai-bf.js to the path given: a prelude defining `global`, `global.chaiErrors` and a
// `console` that writes to the script's `log`, then
// chai.js, ajv's browser bundle (whose global Ajv is also `global.ajv`) and xml2js bundled by
// browserify as a standalone module; characters past ASCII are escaped.
const fs = require('fs');
const path = require('path');
const browserify = require('browserify');

const out = process.argv[2];
const CONSOLE = 'var console = {log: function () { log.info(Array.prototype.join.call(arguments, " ")); },\n'
    + '    warn: function () { log.warn(Array.prototype.join.call(arguments, " ")); },\n'
    + '    error: function () { log.error(Array.prototype.join.call(arguments, " ")); }};';
const read = name => fs.readFileSync(require.resolve(name), 'utf8');
browserify(require.resolve('xml2js'), {standalone: 'xml2js'}).bundle((err, xml2js) => {
    if (err) {
        throw err;
    }
    const text = ['var global = {};\nglobal.chaiErrors = [];', CONSOLE, read('chai/chai.js'), read('ajv/dist/ajv.bundle.js'),
        'global.ajv = global.Ajv;', xml2js.toString('utf8')].join('\n')
        .replace(/[\u0080-\uffff]/g, c => '\\u' + c.charCodeAt(0).toString(16).padStart(4, '0'));
    fs.mkdirSync(path.dirname(out), {recursive: true});
    fs.writeFileSync(out, text);
});
